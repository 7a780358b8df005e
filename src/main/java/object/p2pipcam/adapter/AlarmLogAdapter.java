/*
 * Backs an alarm message list. Each row shows the bean's downloaded JPEG (or a placeholder while
 * downloading or when absent), its date-time, and a percentage while downloading. Edit mode shows
 * check boxes whose state lives in mSelected, which selectall, selectreverse and selectedData read
 * and change. AlarmLogBean does not override equals, so selection is by object. getAlarmLogBean
 * maps a finished picture back to its row through the "alarmTime_" prefix of the device file name.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.utils.LuUtil;

/**
 * Alarm message rows: the picture (once downloaded), the time and the download progress; in edit
 * mode a check box selects the row.
 */
public class AlarmLogAdapter extends BaseAdapter {

    private final Context m_context;
    /**
     * A private copy: addAlarmLogList copies the caller's beans into it.
     */
    private final ArrayList<AlarmLogBean> mList = new ArrayList<AlarmLogBean>();
    /**
     * A HashSet of beans; with no equals override, only the same objects count as selected.
     */
    private final Set<AlarmLogBean> mSelected = new HashSet<AlarmLogBean>();
    public boolean isEditing = false;

    public AlarmLogAdapter(Context context) {
        m_context = context;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
        // Entering or leaving edit mode starts with nothing selected.
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void addAlarmLogList(ArrayList<AlarmLogBean> list) {
        mList.clear();
        mList.addAll(list);
        // Drops selections whose bean objects are not in the new list; fresh bean objects lose
        // their selection.
        mSelected.retainAll(mList);
        notifyDataSetChanged();
    }

    /** The row whose device picture was taken at alarmTime (its file name starts "alarmTime_"). */
    public AlarmLogBean getAlarmLogBean(String alarmTime) {
        for (AlarmLogBean bean : mList) {
            // picRes ".../alarmpic/123_0.i264" with alarmTime "123" matches through "123_", while
            // "12" does not. The first match wins, and null is returned when none matches.
            if (LuUtil.lastPathComponent(bean.picRes).startsWith(alarmTime + "_")) {
                return bean;
            }
        }
        return null;
    }

    public void selectall() {
        mSelected.addAll(mList);
        notifyDataSetChanged();
    }

    public void selectreverse() {
        for (AlarmLogBean bean : mList) {
            // remove returns false when the bean was not selected, so each row's state flips.
            if (!mSelected.remove(bean)) {
                mSelected.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<AlarmLogBean> selectedData() {
        ArrayList<AlarmLogBean> list = new ArrayList<AlarmLogBean>();
        // Walks mList instead of the set so the result keeps the row order.
        for (AlarmLogBean bean : mList) {
            if (mSelected.contains(bean)) {
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AlarmLogBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.alarm_log_item, parent, false);
        }
        final AlarmLogBean bean = mList.get(position);
        ImageView picture = convertView.findViewById(R.id.alarm_pic_iv);
        // A picture still being downloaded is only partly written.
        if (!bean.isDownloading && new File(bean.picLocalPath).exists()) {
            picture.setImageBitmap(BitmapFactory.decodeFile(bean.picLocalPath));
        } else {
            picture.setImageResource(R.drawable.new_header_icon);
        }
        ((TextView) convertView.findViewById(R.id.alarm_time_tv)).setText(bean.datetimeStr);
        TextView progress = convertView.findViewById(R.id.alarm_progress_tv);
        progress.setVisibility(bean.isDownloading ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled row never shows a stale value once made
        // visible.
        progress.setText(bean.mDownloadProgress + "%");
        CheckBox check = convertView.findViewById(R.id.alarm_select_cb);
        check.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // A recycled view still carries the previous bean's listener; without detaching it,
        // setChecked would change that bean's selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(mSelected.contains(bean));
        // The lambda captures this row's bean, so each toggle updates the right entry.
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                mSelected.add(bean);
            } else {
                mSelected.remove(bean);
            }
        });
        return convertView;
    }
}

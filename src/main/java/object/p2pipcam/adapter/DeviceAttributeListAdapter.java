/*
 * Renders SettingActivity.DeviceAttrBean rows from the caller's list. Beans named "blank" inflate
 * the split layout as a gap. The others fill a LuGeneralItemViewHolde with icon, name and info,
 * and the DEV_UPDATE_SETTING row appends the version given to setDevVersion. Each getView call
 * inflates a new view; convertView is not reused.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldevex.p2pclient.R;
import com.aldevex.p2pclient.SettingActivity;

import java.util.List;

import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;

/**
 * The rows of a camera's settings page: icon, name and the current value; rows named "blank" are
 * gaps. The version row also shows the camera's system version.
 */
public class DeviceAttributeListAdapter extends BaseAdapter {

    private final Context m_context;
    private final List<SettingActivity.DeviceAttrBean> mList;
    private String mDevVersion = null;

    public DeviceAttributeListAdapter(Context context, List<SettingActivity.DeviceAttrBean> list) {
        m_context = context;
        // Kept by reference, so the caller's later changes show on the next notify.
        mList = list;
    }

    public void setDevVersion(String version) {
        mDevVersion = version;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingActivity.DeviceAttrBean bean = mList.get(position);
        // Matched by name, so any bean named exactly "blank" becomes a gap.
        if ("blank".equals(bean.name)) {
            return LayoutInflater.from(m_context).inflate(R.layout.lu_setting_item_split, parent, false);
        }
        View row = LayoutInflater.from(m_context).inflate(R.layout.lu_setting_item_general, parent, false);
        LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(row);
        // An icon id of 0 means no icon; the layout's own icon state stays.
        if (bean.icon_res_id != 0) {
            holder.setIconResource(bean.icon_res_id);
        }
        holder.titleTextView.setText(bean.name);
        String info = bean.info;
        if (mDevVersion != null && bean.id == SettingActivity.DEV_UPDATE_SETTING) {
            // Info "1.2" with version "3.4" shows "1.2 / 3.4"; until setDevVersion is called, only
            // info shows.
            info = info + " / " + mDevVersion;
        }
        holder.detailTextView.setText(info);
        return row;
    }
}

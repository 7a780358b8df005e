/*
 * Inflates one of four row layouts chosen by each LuSettingItem's celltype. The owner's callback
 * creates a holder for each newly inflated view, which is kept in the view's tag. updateHolder
 * runs on every bind, so the holder is filled each time a row is shown. Data is a private copy
 * replaced through setDataList.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates a row layout per LuSettingItem.celltype and lets the owner create and
 * fill the row holders.
 */
public class LuSettingAdapter extends BaseAdapter {

    public interface LuSettingAdapterCallback {
        Object createHolder(int position, View view);
        void updateHolder(int position, Object holder);
    }

    /**
     * CELL_TYPES[i] pairs with CELL_LAYOUTS[i], and the index i is the view type given to the
     * list.
     */
    private static final int[] CELL_TYPES = {0, 1, 4, 5};
    private static final int[] CELL_LAYOUTS = {R.layout.lu_setting_item_general, R.layout.lu_setting_item_split,
            R.layout.lu_setting_item_corner_button, R.layout.lu_setting_item_center_text};

    private Context m_context;
    private LuSettingAdapterCallback mInterface = null;
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

    public LuSettingAdapter(Context context) {
        m_context = context;
    }

    public void setInterface(LuSettingAdapterCallback callback) {
        mInterface = callback;
    }

    public void setDataList(List<LuSettingItem> dataList) {
        // Copies the list, so the caller's later edits show only after another setDataList.
        mDataList = new ArrayList<LuSettingItem>(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public LuSettingItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return CELL_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // celltype 4 gives index 2, the corner button layout; an unknown celltype falls back to 0,
        // the general layout.
        int celltype = mDataList.get(position).celltype;
        for (int i = 0; i < CELL_TYPES.length; i++) {
            if (CELL_TYPES[i] == celltype) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(CELL_LAYOUTS[getItemViewType(position)], parent, false);
            // A holder is created only when a view is inflated. A recycled view of the same type
            // keeps its holder in the tag.
            convertView.setTag(mInterface == null ? null : mInterface.createHolder(position, convertView));
        }
        if (mInterface != null) {
            // Runs for new and recycled views alike, so the holder is refilled for this position.
            mInterface.updateHolder(position, convertView.getTag());
        }
        return convertView;
    }
}

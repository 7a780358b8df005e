/*
 * Collects LAN search results in mItems under the adapter's lock and copies them into mShown only
 * when notifyDataSetChanged runs. getCount, getItemContent and getView read mShown, so the list
 * view sees a stable list between notifications. Each camera id appears once. Rows for cameras
 * already in the app show a "device exists" text instead of their IP.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras found by the LAN search, each once; cameras already in the app are marked.
 */
public class SearchListAdapter extends BaseAdapter {

    public static class SearchDevItem {
        public String name;
        public String uuid;
        public String ipAddr;
        public boolean isExisted;
    }

    private final Context m_context;
    private final List<SearchDevItem> mItems = new ArrayList<SearchDevItem>();
    // what the list was last told of: search results arrive on another thread
    private List<SearchDevItem> mShown = new ArrayList<SearchDevItem>();

    public SearchListAdapter(Context context) {
        m_context = context;
    }

    /** Returns false when the camera is already listed. */
    public synchronized boolean AddCamera(String name, String model, String did, int cameraType, boolean isExisted, String ipAddr) {
        for (SearchDevItem item : mItems) {
            if (item.uuid.equals(did)) {
                return false;
            }
        }
        SearchDevItem item = new SearchDevItem();
        item.name = name;
        item.uuid = did;
        item.isExisted = isExisted;
        item.ipAddr = ipAddr;
        mItems.add(item);
        return true;
    }

    public synchronized void ClearAll() {
        // Empties only the pending items; the shown rows stay until the next notifyDataSetChanged.
        mItems.clear();
    }

    public synchronized SearchDevItem getItemContent(int position) {
        // Returns null past the end of the shown snapshot.
        return position < mShown.size() ? mShown.get(position) : null;
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        // Snapshots the pending items so later additions do not change what the list view is
        // drawing.
        mShown = new ArrayList<SearchDevItem>(mItems);
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemContent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.search_list_item, parent, false);
        }
        SearchDevItem item = getItemContent(position);
        ((TextView) convertView.findViewById(R.id.title_textview)).setText(item.name + "  " + item.uuid);
        ((TextView) convertView.findViewById(R.id.detail_textview)).setText(item.isExisted ? m_context.getString(R.string.device_exist) : item.ipAddr);
        return convertView;
    }
}

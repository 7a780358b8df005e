/*
 * Shows local pictures and videos as grid cells, each with a time label and, in edit mode, a
 * selection box. The constructor registers a receiver for two album broadcasts: the edit one turns
 * edit mode on or off and clears every selection, and the select-all one sets every file's
 * selection to its "value" extra. The owner must call removeReceivers once when done, since the
 * receiver is registered on the activity passed in. Selections live on the models themselves, so
 * getSelectFiles reads them straight from the list.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevex.p2pclient.LocalAlbum.sghGridLib.sghGridView;
import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of local files. The album's edit and select-all broadcasts switch the selection mode
 * and select or clear every file.
 */
public class LuGridAdapter extends BaseAdapter {

    private final Activity mAct;
    private List<LuLocalFileModel> mList = new ArrayList<LuLocalFileModel>();
    /**
     * Read by getView to show or hide each cell's box; it is public, so the owner can set it too.
     */
    public boolean mIsEdit = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean value = intent.getBooleanExtra("value", false);
            if (LuLocalAlbumFragment.g_albumEnterEditIntent.equals(intent.getAction())) {
                mIsEdit = value;
                // Entering or leaving edit mode always starts with nothing selected, whatever the
                // extra said.
                value = false;
            }
            for (LuLocalFileModel model : mList) {
                model.isSelected = value;
            }
            notifyDataSetChanged();
        }
    };

    public LuGridAdapter(Activity act, sghGridView gridView) {
        mAct = act;
        IntentFilter filter = new IntentFilter(LuLocalAlbumFragment.g_albumEnterEditIntent);
        filter.addAction(LuLocalAlbumFragment.g_albumSelectAllIntent);
        mAct.registerReceiver(mReceiver, filter);
    }

    public void removeReceivers() {
        mAct.unregisterReceiver(mReceiver);
    }

    public void setList(List<LuLocalFileModel> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show after the
        // next notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        // Builds the full selected list just to count it, which costs one pass over every file.
        return getSelectFiles().size();
    }

    public List<LuLocalFileModel> getSelectFiles() {
        List<LuLocalFileModel> selected = new ArrayList<LuLocalFileModel>();
        for (LuLocalFileModel model : mList) {
            if (model.isSelected) {
                selected.add(model);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LuLocalFileModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every field below is set on each call, including the box's
        // visibility and check state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mAct).inflate(R.layout.lu_grid_item, parent, false);
        }
        LuLocalFileModel model = mList.get(position);
        ImageView thumb = convertView.findViewById(R.id.thumb_iv);
        if (model.isVideo) {
            thumb.setImageResource(R.drawable.video_play_play_normal);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels: a 1920 by
            // 1080 picture becomes 480 by 270. If decoding fails, decodeFile returns null and the
            // cell shows no image.
            options.inSampleSize = 4;
            thumb.setImageBitmap(BitmapFactory.decodeFile(model.previewPath, options));
        }
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(model.dateTime);
        CheckBox check = convertView.findViewById(R.id.select_cb);
        check.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        check.setChecked(model.isSelected);
        return convertView;
    }
}

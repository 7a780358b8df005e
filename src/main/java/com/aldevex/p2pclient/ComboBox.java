/*
 * A text view that shows the current entry with a down arrow. When tapped, it opens a popup list
 * of the same entries anchored under itself. Picking an entry first updates the shown text, then
 * tells the registered listener the chosen index.
 */
package com.aldevex.p2pclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * Drop-down chooser: shows the chosen entry; a tap lists the entries and reports the one picked.
 */
public class ComboBox extends TextView {

    public interface ListViewItemClickListener {
        void onItemClick(int pos);
    }

    private String[] mData = new String[0];
    private ListViewItemClickListener mListener;

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void setData(String[] data) {
        mData = data;
        // New data always shows its first entry and does not call the listener.
        setCurPos(0);
    }

    public void setCurPos(int pos) {
        // An index outside the data, such as any index when the data is empty, leaves the text
        // unchanged.
        if (pos >= 0 && pos < mData.length) {
            setText(mData[pos] + " ▼");
        }
    }

    public void setListViewOnClickListener(ListViewItemClickListener listener) {
        mListener = listener;
    }

    private void showList() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mData));
        popup.setAnchorView(this);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setCurPos(position);
            popup.dismiss();
            if (mListener != null) {
                mListener.onItemClick(position);
            }
        });
        popup.show();
    }
}

/*
 * A PopupWindow holding a ListView whose ArrayAdapter is backed directly by mData, so addData()
 * appends a row and notifies the adapter to redraw. A tap reports the row's position and text to
 * the AdapterItemClick given at construction.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.AdapterItemClick;

/**
 * Drop-down list of remembered accounts; a picked row is reported to the AdapterItemClick.
 */
public class SpinnerPopupWindow extends PopupWindow {

    /**
     * The adapter shares this list, so rows should change only through addData(), which also
     * notifies the adapter.
     */
    private final List<String> mData = new ArrayList<String>();
    private final ArrayAdapter<String> mAdapter;

    public SpinnerPopupWindow(Context context, final AdapterItemClick itemClick) {
        super(context);
        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick.itemClick(position, mData.get(position));
            }
        });
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and setFocusable(true), back presses and touches outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
    }

    public void addData(String text) {
        mData.add(text);
        mAdapter.notifyDataSetChanged();
    }
}

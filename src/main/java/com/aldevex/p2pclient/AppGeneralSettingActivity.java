/*
 * Shows a list of on/off rows and flips a setting when its row is tapped. mDataList decides which
 * rows exist. The adapter calls createHolder and updateHolder, which match each row's cellid
 * against the three key constants to pick its title and state. The push state is kept on the
 * server, and PushTask reads and writes it off the main thread into mPushOn. The P2P-mode and
 * decoding switches are read and written directly through BridgeService.mSelf.
 */
package com.aldevex.p2pclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.ListViewItems.LuGeneralItemViewHolde;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;

/**
 * App-wide switches: alarm pushes (kept on the server, for a logged-in account), showing the P2P
 * mode, and hardware video decoding. A tap on a row flips it.
 */
public class AppGeneralSettingActivity extends BaseActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    private static final String g_push_cell = "g_push_cell";
    private static final String g_p2p_mode_cell = "g_p2p_mode_cell";
    private static final String g_decode_cell = "g_decode_cell";

    private final List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    private LuSettingAdapter mListAdapter;
    /**
     * Shown as Off until the first server read finishes.
     */
    private boolean mPushOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_general_setting);
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.mine_setting);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(this);
        mListAdapter.setInterface(this);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(mDataList.get(position).cellid);
            }
        });

        // The push row, and the first read of its state, exist only for a logged-in user.
        if (BridgeService.mSelf.getUserStatus()) {
            mDataList.add(new LuSettingItem(0, g_push_cell, true));
            // The cast passes one null element, meaning read; a bare null would arrive as no array
            // at all, and open[0] would fail.
            new PushTask().execute((Boolean) null);
        }
        mDataList.add(new LuSettingItem(0, g_p2p_mode_cell, true));
        mDataList.add(new LuSettingItem(0, g_decode_cell, false));
        mListAdapter.setDataList(mDataList);
    }

    /** Reads the push switch from the server, or sets it when given a value. */
    private class PushTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... open) {
            if (open[0] == null) {
                return BridgeService.mSelf.checkPushState();
            }
            // A failed write returns the opposite of the request: asking for true while the server
            // refuses gives false, the unchanged state.
            return BridgeService.mSelf.setPushState(open[0]) == BridgeService.g_server_result_succeed ? open[0] : !open[0];
        }

        @Override
        protected void onPostExecute(Boolean on) {
            mPushOn = on;
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void itemClickedAction(String cellid) {
        BridgeService bs = BridgeService.mSelf;
        if (g_push_cell.equals(cellid)) {
            // The push row only changes when the task's onPostExecute runs; the refresh below
            // still shows the old state.
            new PushTask().execute(!mPushOn);
        } else if (g_p2p_mode_cell.equals(cellid)) {
            bs.showP2PMode(!bs.showP2PMode());
        } else {
            bs.setDecodeMode(!bs.getDecodeMode());
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object createHolder(int position, View view) {
        // Wraps each new row view in the general item holder that updateHolder later fills.
        return new LuGeneralItemViewHolde(view);
    }

    @Override
    public void updateHolder(int position, Object holder) {
        LuGeneralItemViewHolde h = (LuGeneralItemViewHolde) holder;
        LuSettingItem item = mDataList.get(position);
        h.showBottomLint(item.bHasBottomLine);
        boolean on;
        if (g_push_cell.equals(item.cellid)) {
            h.titleTextView.setText("Alarm notifications");
            on = mPushOn;
        } else if (g_p2p_mode_cell.equals(item.cellid)) {
            h.titleTextView.setText("Show P2P mode");
            on = BridgeService.mSelf.showP2PMode();
        } else {
            h.titleTextView.setText("Hardware decoding");
            on = BridgeService.mSelf.getDecodeMode();
        }
        h.detailTextView.setText(on ? "On" : "Off");
    }
}

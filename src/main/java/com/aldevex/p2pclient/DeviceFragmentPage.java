package com.aldevex.p2pclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * The camera list tab.
 */
public class DeviceFragmentPage extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private final List<CameraParamsBean> mCameras = new ArrayList<CameraParamsBean>();

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_page, container, false);
        mListView = view.findViewById(R.id.device_listview);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        view.findViewById(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), AddDeviceSelectionActivity.class), 201);
            }
        });
        BridgeService.mSelf.setDeviceFragmentPage(this);
        getActivity().registerReceiver(mStatusReceiver, new IntentFilter("camera_status_change"));
        reloadList();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mStatusReceiver);
        BridgeService.mSelf.setDeviceFragmentPage(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadList();
        if (data != null && data.getStringExtra("cameraid") != null) {
            showDevice(data.getStringExtra("cameraid"));
        }
    }

    private void reloadList() {
        mCameras.clear();
        mCameras.addAll(BridgeService.mSelf.getCameraList());
        mAdapter.clear();
        for (CameraParamsBean cpb : mCameras) {
            mAdapter.add(cpb.name + "  " + LuDeviceStateCenter.getInstance().errorForDevid(cpb.did));
        }
    }

    public void showDevice(String did) {
        for (int i = 0; i < mCameras.size(); i++) {
            if (mCameras.get(i).did.equals(did)) {
                mListView.setSelection(i);
            }
        }
    }

    /** A new snapshot of camera did, kept as the camera's first picture; the database is used on the UI thread. */
    public void updatesnapshot(final String did, final Bitmap bmp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BridgeService.mSelf.saveBmpToSDcard(did, bmp);
            }
        });
    }
}

/*
 * Keeps a list of cameras in step with BridgeService.mSelf and opens the screens for a chosen
 * camera. The list reloads on creation, on resume, on each camera_status_change broadcast and
 * after any screen it started returns. Row actions call the public show methods with the row
 * position, and open turns that position into the camera's ID and name as extras. Snapshots may
 * come from other threads, so they reach the adapter only through a main-thread handler.
 * onCreateView registers the page with the service and registers the receiver; onDestroyView
 * removes both, so the two must stay paired.
 */
package com.aldevex.p2pclient;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import object.p2pipcam.adapter.DeviceListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.JSONStructProtocal;

/**
 * The camera list tab: a row per camera with its snapshot, state and buttons.
 */
public class DeviceFragmentPage extends Fragment {

    public int mOrientation;
    /**
     * Bound to the main looper, so posted work touches views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ListView mListView;
    private DeviceListAdapter mAdapter;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_page, container, false);
        mOrientation = getResources().getConfiguration().orientation;
        mListView = view.findViewById(R.id.device_listview);
        mAdapter = new DeviceListAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        view.findViewById(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 201; whatever comes back reloads the list and, when a cameraid is
                // present, scrolls to that camera.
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
        // Unregistering a receiver that is not registered throws, so this must match the
        // registration in onCreateView.
        getActivity().unregisterReceiver(mStatusReceiver);
        BridgeService.mSelf.setDeviceFragmentPage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    /** Adds the cameras that are new and drops the ones deleted; a state change redraws the rows. */
    private void reloadList() {
        // Walking backwards keeps the remaining indexes valid while rows are deleted.
        for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
            String did = mAdapter.getItemCamera(i).cpb.did;
            if (BridgeService.mSelf.getCamera(did) == null) {
                mAdapter.delCamera(did);
            }
        }
        // addCamera is handed every camera the service holds, including those already listed.
        for (CameraParamsBean cpb : BridgeService.mSelf.getCameraList()) {
            mAdapter.addCamera(cpb);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 110 from any started screen logs out instead of reloading.
        if (resultCode == 110) {
            // the alarm needs an account: go to the login screen
            MainActivity.mSelf.doLogout();
            return;
        }
        reloadList();
        if (data != null && data.getStringExtra("cameraid") != null) {
            showDevice(data.getStringExtra("cameraid"));
        }
    }

    public void showDevice(String did) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // There is no break: if several rows match, the last one ends up selected.
            if (mAdapter.getItemCamera(i).cpb.did.equals(did)) {
                mListView.setSelection(i);
            }
        }
    }

    /** A new snapshot of camera did (from a worker thread): kept as its first picture and shown in its row. */
    public void updatesnapshot(final String did, final Bitmap bmp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both runnables go to the same main-thread handler, so the save runs before the
                // row update posted by showSnapshot.
                BridgeService.mSelf.saveBmpToSDcard(did, bmp);
            }
        });
        showSnapshot(did, bmp);
    }

    /** Shows bmp in camera did's row (from any thread); dropped once the page has closed. */
    public void showSnapshot(final String did, final Bitmap bmp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // isAdded guards getResources, which fails once the fragment has left its
                // activity; the row redraws only when the adapter reports a change.
                if (isAdded() && mAdapter.UpdateCameraImage(did, new BitmapDrawable(getResources(), bmp))) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private CameraParamsBean camera(int position) {
        return mAdapter.getItemContent(position).cpb;
    }

    private Intent open(Class<?> cls, int position) {
        CameraParamsBean cpb = camera(position);
        return new Intent(getActivity(), cls).putExtra("cameraid", cpb.did).putExtra("camera_name", cpb.name);
    }

    public void showSettingPage(int position) {
        // Request 110, so a result 110 coming back from settings leads to the logout branch.
        startActivityForResult(open(SettingActivity.class, position), 110);
    }

    public void showCloudPage(int position) {
        startActivity(open(CloudStoragePlayBackActivity.class, position));
    }

    /** The camera's recordings of today, in the card folder its record configuration names. */
    public void showPlaybackPage(int position) {
        CameraParamsBean cpb = camera(position);
        // Without the record configuration the folder is unknown, so a loading notice shows
        // instead.
        if (cpb.mRecordCfgJson == null) {
            Toast.makeText(getActivity(), R.string.remote_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONStructProtocal.IPCNetRecordCfg2_st cfg = new JSONStructProtocal().new IPCNetRecordCfg2_st();
        cfg.parseJSON(cpb.mRecordCfgJson);
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; for year Y, month 3 and day 9, the path is
        // Path + /Y03/09.
        startActivity(open(RemoteVideoListActivity.class, position).putExtra("path", cfg.DiskInfo.Path
                + String.format(Locale.US, "/%04d%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))));
    }

    public void showOneKeyAlarmPage(int position) {
        // Cameras flagged oldProtocal open the older alarm screen; both alarm screens use request
        // 110.
        startActivityForResult(open(camera(position).oldProtocal ? SettingAlarmActivityOld.class : SettingAlarmActivity.class, position), 110);
    }

    public void willPlayDeviceVideo(int position) {
        startActivity(open(LiveStreamActivity.class, position));
    }

    /** The row's actions in a small list. */
    public void showSettingPopWindow(final int position) {
        new AlertDialog.Builder(getActivity()).setTitle(camera(position).name)
                .setItems(new String[]{"Live view", "Settings", "Recordings", "Timeline", "Alarm"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            willPlayDeviceVideo(position);
                        } else if (which == 1) {
                            showSettingPage(position);
                        } else if (which == 2) {
                            showPlaybackPage(position);
                        } else if (which == 3) {
                            showCloudPage(position);
                        } else {
                            showOneKeyAlarmPage(position);
                        }
                    }
                }).show();
    }
}

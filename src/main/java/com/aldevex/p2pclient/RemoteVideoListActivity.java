package com.aldevex.p2pclient;

import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recordings on a camera's card, and their download.
 */
public class RemoteVideoListActivity extends BaseActivity {
    private static final String TAG = "RemoteVideoListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BridgeService.mSelf.setRemoteVideoListActivity(this);
    }

    @Override
    protected void onDestroy() {
        BridgeService.mSelf.setRemoteVideoListActivity(null);
        super.onDestroy();
    }

    /** One chunk of a downloading file, appended to the local file it names. */
    public void DownloadFileData(String fileName, byte[] data, int length) {
        try (FileOutputStream out = new FileOutputStream(fileName, true)) {
            out.write(data, 0, length);
        } catch (IOException e) {
            Log.e(TAG, fileName + ": " + e);
        }
    }
}

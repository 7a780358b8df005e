/*
 * Takes the day from the last two segments of "path", asks the camera for that day's record
 * periods, and fills two parallel lists from the reply. mFiles holds the card file names and the
 * adapter holds the rows shown, so a tapped position picks its file. A download first deletes any
 * earlier partial copy. Each incoming chunk is then appended through DownloadFileData, and the
 * progress callback renames the ".dln" file once progress reaches 100. BridgeService holds this
 * activity and the progress callback while the screen is open.
 */
package com.aldevex.p2pclient;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fenzhi.nativecaller.NativeCaller;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.TransferFileProgressCallbackInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recordings on a camera's card for one day ("path": the card's folder ".../yyyyMM/dd"); a
 * tapped one is downloaded into ipcam/download/<did>/video/<yyyyMM>/<dd>/, named ".dln" until it is
 * complete.
 */
public class RemoteVideoListActivity extends BaseActivity implements TransferFileProgressCallbackInterface {
    private static final String TAG = "RemoteVideoListActivity";

    private String strDID;
    private String mPath;
    /**
     * Card file names, index-aligned with the adapter rows. showList refills both lists together.
     */
    private final List<String> mFiles = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    private final ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, int msgId, final String json) {
            // The record info reply arrives under the request id plus one, and replies for other
            // cameras or ids are ignored. The reply is handed to the UI thread because showList
            // changes the adapter.
            if (did.equals(strDID) && msgId == Cmds.RECORD_INFO_GET + 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(json);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_general_setting);
        strDID = getIntent().getStringExtra("cameraid");
        mPath = getIntent().getStringExtra("path");
        String[] parts = mPath.split("/");
        // The folder names "yyyyMM" and "dd" joined give "yyyyMMdd". That string is the title and,
        // parsed as an int, the day in the request.
        String day = parts[parts.length - 2] + parts[parts.length - 1];
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(day);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.listview);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(mFiles.get(position));
            }
        });
        BridgeService.mSelf.setRemoteVideoListActivity(this);
        BridgeService.mSelf.setTransferFileProgressCallback(this);
        Cmds.GetRemoteRecordInfo(mServiceStub, strDID, 0, Integer.parseInt(day));
    }

    @Override
    protected void onDestroy() {
        BridgeService.mSelf.removeServiceStub(mServiceStub);
        BridgeService.mSelf.setRemoteVideoListActivity(null);
        super.onDestroy();
    }

    private void showList(String json) {
        try {
            JSONArray periods = new JSONObject(json).getJSONObject("RecInfo").getJSONArray("period");
            // Both lists are cleared together so positions stay aligned when a reply repeats.
            mFiles.clear();
            mAdapter.clear();
            for (int i = 0; i < periods.length(); i++) {
                JSONObject p = periods.getJSONObject(i);
                // start and end are HHmmss packed in an int. For example, 93005 becomes "093005"
                // in the file name and 09:30:05 in the row, through /10000, /100%100 and %100.
                int start = p.getInt("start");
                // The type picks a letter from "nms" and a label, both capped at index 2. Type 1
                // gives "093005_m.mp4" and "Motion"; any type of 2 or more gives 's' and "Sound".
                mFiles.add(String.format(Locale.US, "%06d_%c.mp4", start, "nms".charAt(Math.min(p.getInt("type"), 2))));
                mAdapter.add(String.format(Locale.US, "%02d:%02d:%02d - %02d:%02d:%02d  %s", start / 10000, start / 100 % 100, start % 100,
                        p.getInt("end") / 10000, p.getInt("end") / 100 % 100, p.getInt("end") % 100,
                        new String[]{"Recording", "Motion", "Sound"}[Math.min(p.getInt("type"), 2)]));
            }
        } catch (JSONException e) {
            // A malformed reply only prints the trace, and rows added before the bad entry stay.
            e.printStackTrace();
        }
    }

    /** Where a recording of this day is kept on the phone. */
    private File localFile(String name) {
        String[] parts = mPath.split("/");
        // Files go under the app's external "ipcam/download/" folder, then did/video/yyyyMM/dd,
        // with the folders created on demand.
        File dir = new File(getExternalFilesDir("ipcam/download/"), strDID + "/video/" + parts[parts.length - 2] + "/" + parts[parts.length - 1]);
        dir.mkdirs();
        return new File(dir, name);
    }

    private void download(String name) {
        File part = localFile(name + ".dln");
        // Chunks are appended, so a partial file left by an earlier attempt is removed first.
        part.delete();
        // The remote path is the day folder plus the name, and the local target is the ".dln"
        // path.
        NativeCaller.StartDownloadFile(strDID, mPath + "/" + name, part.getPath());
    }

    /** One chunk of a downloading file, appended to the local file it names. */
    public void DownloadFileData(String fileName, byte[] data, int length) {
        // The file is opened in append mode for each chunk and closed right away. A failed write
        // is only logged and the transfer goes on.
        try (FileOutputStream out = new FileOutputStream(fileName, true)) {
            out.write(data, 0, length);
        } catch (IOException e) {
            Log.e(TAG, fileName + ": " + e);
        }
    }

    @Override
    public void TransferFileProgressCallback(String did, int direction, int total, String fileName, int progress, int transferred) {
        // Only a finished ".dln" transfer is handled. Cutting the four-character suffix gives the
        // final name, e.g. "093005_m.mp4.dln" becomes "093005_m.mp4".
        if (progress >= 100 && fileName.endsWith(".dln")) {
            // renameTo reports failure by returning false, and the toast then shows "Download
            // failed".
            final boolean ok = new File(fileName).renameTo(new File(fileName.substring(0, fileName.length() - 4)));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_context, ok ? "Downloaded" : "Download failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Lets the user pick a way to add a camera while a local search lists the cameras it finds.
 * onCreate builds the views and calls startSearch, which registers this activity with the bridge
 * service as the SearchResultHandler. Each result reaches setSearchResultData, goes into the list
 * adapter, and triggers a what=1 message that makes updateListHandler redraw the list. Tapping a
 * found device adds it through the bridge service on a background task and closes this screen with
 * result 201. The option rows open follow-up screens with request code 201, and their results can
 * close this screen too.
 */
package com.aldevex.p2pclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import fenzhi.nativecaller.NativeCaller;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.bean.SearchResultHandler;
import object.p2pipcam.dialog.LuDialog;
import object.p2pipcam.utils.LuUtil;

public class AddDeviceSelectionActivity extends BaseActivity implements View.OnClickListener, SearchResultHandler {
    private static final String TAG = "AddDevSelectionActivity";
    private static final int SEARCH_TIME = 3000; //3秒
    private boolean isSearched = false;
    private boolean isSearching = false;
    private SearchListAdapter listAdapter = null;
    private ProgressDialog progressdlg = null;
    /**
     * Read once when the activity object is built, so it keeps whatever BridgeService.mSelf held
     * at that moment; setSearchResultData still checks it for null.
     */
    private BridgeService mBridgeService = BridgeService.mSelf;

    /**
     * Ends a search round: stops the native search, hides the spinner and sends the same what=1
     * refresh that a search result sends. The cancel button removes it from updateListHandler so a
     * queued run does not fire after the user has stopped.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            NativeCaller.StopSearch();
            progressdlg.dismiss();
            Message message = updateListHandler.obtainMessage();
            message.what = 1;
            updateListHandler.sendMessage(message);
        }
    };

    /**
     * Bound to the thread that builds the activity, so notifyDataSetChanged runs there even when
     * results arrive elsewhere. If the adapter is still empty after a refresh, a nothing-found
     * toast is shown and isSearched is reset.
     */
    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getCount() <= 0) {
                    Toast.makeText(AddDeviceSelectionActivity.this, getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG).show();
                    isSearched = false;
                }
            }
        }
    };

    private ImageButton back;
    private ListView dev_listview;
    private View add_4g_dev_lay,add_voice_qrcode_config_lay,add_device_in_network_lay, add_device_by_scan_lay,add_device_and_config_wifi_lay;

    WifiManager mWifiManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_selection);

        // The spinner cannot be dismissed by back or outside taps; the negative button set below
        // is its only way out.
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));
        progressdlg.setCancelable(false);

        progressdlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The stop steps run on a fresh thread, so the native StopSearch call runs off the
                // UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        isSearching = false;
                        NativeCaller.StopSearch();
                        progressdlg.dismiss();
                        updateListHandler.removeCallbacks(updateThread);

                    }
                }).start();

            }
        });

        // The adapter must exist before startSearch clears it and before results arrive, and
        // initView must run before initListener attaches listeners to the views it finds.
        listAdapter = new SearchListAdapter(this);
        initView();
        initListener();
        dev_listview.setAdapter(listAdapter);
        startSearch();

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private void initListener() {
        back.setOnClickListener(this);
        add_device_in_network_lay.setOnClickListener(this);
        add_device_by_scan_lay.setOnClickListener(this);
        add_device_and_config_wifi_lay.setOnClickListener(this);
        add_voice_qrcode_config_lay.setOnClickListener(this);
        add_4g_dev_lay.setOnClickListener(this);
        dev_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SearchListAdapter.SearchDevItem item = listAdapter.getItemContent(position);
                if (item == null) {
                    return;
                }
                if (BridgeService.mSelf.getUserStatus() && item.ipAddr.equals("192.168.10.1")) {
                    LuUtil.showOnlyOKDialog(m_context, getString(R.string.str_notice), String.format(getString(R.string.device_is_ap_mode), getString(R.string.config_net_type_ap)), new LuUtil.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {

                        }
                    });
                    return;
                }

                final String strName = item.name;
                final String strDID = item.uuid;

                // A DID the bridge service already holds is refused with a toast, so the same
                // camera is not added twice.
                if (BridgeService.mSelf.getCamera(strDID) != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.device_exist), Toast.LENGTH_SHORT).show();
                    return;
                }

                new AsyncTask<Void, Void, Integer>() {
                    // Records whether onPreExecute opened the loading dialog, so onPostExecute
                    // closes only a dialog it opened instead of asking getUserStatus() again.
                    boolean bShowLoading = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (BridgeService.mSelf.getUserStatus()) {
                            bShowLoading = true;
                            LuDialog.getInstance().showLoading(m_context, null);
                        }
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Runs off the UI thread with the fixed credentials admin/admin; the
                        // returned code is compared with BridgeService.g_server_result_succeed.
                        return mBridgeService.addCamera(strName,strDID,"admin", "admin");
                    }

                    @Override
                    protected void onPostExecute(Integer addcam_res) {
                        super.onPostExecute(addcam_res);
                        if (bShowLoading) {
                            LuDialog.getInstance().close();
                        }

                        // On success the caller gets result 201 with the new DID in the cameraid
                        // extra; on failure the screen stays open and the toast appends the
                        // numeric code.
                        if(addcam_res == BridgeService.g_server_result_succeed){
                            Toast.makeText(AddDeviceSelectionActivity.this, getResources().getString(R.string.add_camera_succeed), Toast.LENGTH_LONG).show();
                            Intent i = new Intent();
                            i.putExtra("cameraid", strDID);
                            setResult(201, i);
                            finish();
                        }else {
                            Toast.makeText(AddDeviceSelectionActivity.this, getResources().getString(R.string.add_camera_failed)+addcam_res,  Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        });
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        add_device_in_network_lay = this.findViewById(R.id.add_device_in_network_lay);
        add_device_by_scan_lay = this.findViewById(R.id.add_device_by_scan_lay);
        add_device_and_config_wifi_lay = this.findViewById(R.id.add_device_and_config_wifi_by_ap_lay);
        add_voice_qrcode_config_lay = this.findViewById(R.id.add_voice_qrcode_config_lay);
        add_4g_dev_lay = this.findViewById(R.id.add_4g_dev_lay);
        dev_listview = (ListView) this.findViewById(R.id.dev_listview);
    }

    @Override
    public void onClick(View v) {
        // The AP, voice/QR, 4G and in-network rows stop a running search first and pass the
        // clicked view's id as add_device_action. The scan row passes camera_option 5 and leaves
        // the search running.
        switch (v.getId()) {
            case R.id.back:
                setResult(201);
                finish();
                break;
            case R.id.add_device_in_network_lay: {
                if (isSearching) {
                    isSearching = false;
                    mBridgeService.stopSearch();
                }
                Intent i = new Intent(this, AddDeviceNoticeSupplyPowerActivity.class);
                i.putExtra("add_device_action", v.getId());
                startActivityForResult(i, 201);
                break;
            }
            case R.id.add_device_and_config_wifi_by_ap_lay:
            case R.id.add_voice_qrcode_config_lay:
            case R.id.add_4g_dev_lay:{
                if (isSearching) {
                    isSearching = false;
                    mBridgeService.stopSearch();
                }
                Intent i = new Intent(this, AddDeviceNoticeSupplyPowerActivity.class);
                i.putExtra("add_device_action", v.getId());
                startActivityForResult(i, 201);
                break;
            }
            case R.id.add_device_by_scan_lay: {
                Intent i = new Intent(this, AddDeviceActivity.class);
                i.putExtra("camera_option",5);
                startActivityForResult(i, 201);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Handles only results from screens opened here with request code 201. If a result carries
        // the boolean extra exit set to true, its Intent is passed up unchanged with result 201
        // and this screen finishes as well. A null Intent or a missing extra counts as false.
        if(requestCode == 201) {
            boolean bExit = false;
            if (data != null) {
                bExit = data.getBooleanExtra("exit", false);
            }
            if (bExit) {
                setResult(201, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The native search is stopped even if none is running, so a search started here does not
        // outlive the activity.
        isSearching = false;
        NativeCaller.StopSearch();
        super.onDestroy();
    }

    private void startSearch(){
        // Empties and redraws the list on every call; the isSearching guard keeps a second call
        // from registering another search while one is running.
        listAdapter.ClearAll();
        listAdapter.notifyDataSetChanged();
        if(!isSearching) {
            isSearching = true;
            mBridgeService.startSearch(this);
        }
    }

    @Override
    public void setSearchResultData(int cameraCount, String devName, String modelName, String strDID, String strIpAddr, int port, int camera_type) {
        Log.d(TAG, "SearchResult:" + strDID + " dev:" + camera_type + " strIpAddr: " + strIpAddr);

        // When mBridgeService is null the device counts as new.
        boolean isExisted = mBridgeService != null && mBridgeService.getCamera(strDID) != null;

        // When AddCamera returns false no refresh is posted; otherwise a what=1 message makes
        // updateListHandler redraw the list.
        if (!listAdapter.AddCamera(devName, modelName, strDID, camera_type, isExisted, strIpAddr)) {
            return;
        }

        Message message = updateListHandler.obtainMessage();
        message.what = 1;
        updateListHandler.sendMessage(message);
    }
}

/*
 * Asks the camera named by the "cameraid" extra for its Wi-Fi scan and lists each network with a
 * check mark when connected and its signal percentage. Tapping a row hands that network's bean to
 * WiFiDetailActivity through BridgeService's share object. The detail screen's result code picks
 * the operation, which is sent back as a JSON set-config. The camera's answer to that (message
 * WIFI+3) shows a toast and asks for a fresh scan. Replies come in through mServiceStub; replies
 * for other cameras are dropped, and the rest are posted to the UI thread.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.WifiScanBean;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi networks the camera sees; a row opens its detail, whose choice (forget, join with a
 * password, IP settings) is sent to the camera.
 */
public class SettingWifiActivity extends BaseActivity {

    private String strDID;
    /**
     * Filled in step with mAdapter's rows, so a clicked row position indexes the matching bean.
     */
    private final List<WifiScanBean> mList = new ArrayList<WifiScanBean>();
    private ArrayAdapter<String> mAdapter;

    private final ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, final int msgId, final String json) {
            // Messages for other cameras can reach this stub and are ignored here.
            if (did.equals(strDID)) {
                // onReply changes the adapter and shows toasts, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReply(msgId, json);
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
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(R.string.setting_wifi);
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
                // The bean goes through BridgeService's share object rather than the intent.
                // Request code 1 comes back to onActivityResult, which looks only at the result
                // code.
                BridgeService.mSelf.setShareObject(mList.get(position));
                startActivityForResult(new Intent(m_context, WiFiDetailActivity.class).putExtra("cameraid", strDID), 1);
            }
        });
        // The check comes after the listeners are set; finish plus return keeps the scan request
        // from being sent for an unknown camera.
        if (BridgeService.mSelf.getCamera(strDID) == null) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Cmds.getConfig(mServiceStub, strDID, Cmds.WIFI);
    }

    @Override
    protected void onDestroy() {
        // Detaches the stub so replies stop reaching this finished screen.
        BridgeService.mSelf.removeServiceStub(mServiceStub);
        super.onDestroy();
    }

    private void onReply(int msgId, String json) {
        try {
            // Rebuilds the list from "WifiList". For example, SSID "Home", connected, dbm0 70
            // shows as "Home  ✓  70%".
            if (msgId == Cmds.WIFI + 1) {
                JSONArray list = new JSONObject(json).getJSONArray("WifiList");
                // Both are cleared so a repeated reply replaces the rows instead of appending to
                // them.
                mList.clear();
                mAdapter.clear();
                for (int i = 0; i < list.length(); i++) {
                    WifiScanBean bean = new WifiScanBean(list.getJSONObject(i));
                    mList.add(bean);
                    mAdapter.add(bean.getSsid() + (bean.connected ? "  ✓" : "") + "  " + bean.getDbm0() + "%");
                }
            } else if (msgId == Cmds.WIFI + 3) {
                // A missing "ret" reads as -1 and counts as failure.
                boolean ok = new JSONObject(json).optInt("ret", -1) == 0;
                Toast.makeText(this, ok ? R.string.eth_setparams_ok : R.string.eth_setparams_failed, Toast.LENGTH_SHORT).show();
                // Asks for the scan again so the list reflects the change.
                Cmds.getConfig(mServiceStub, strDID, Cmds.WIFI);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; if it fails partway through the loop, the rows
            // added so far stay.
            e.printStackTrace();
        }
    }

    /** 1 forget, 2 join with "PWD", 3 IP settings. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_OK (-1) and RESULT_CANCELED (0) fall outside 1 to 3 and send nothing.
        if (data == null || resultCode < 1 || resultCode > 3) {
            return;
        }
        try {
            // Every operation carries the SSID taken from the result intent.
            JSONObject op = new JSONObject().put("SSID", data.getStringExtra("SSID"));
            if (resultCode == 1) {
                op.put("Op", "Forget");
            } else if (resultCode == 2) {
                op.put("Op", "Connect").put("Pwd", data.getStringExtra("PWD"));
            } else {
                // DHCP defaults to true when the extra is absent.
                op.put("Op", "IP").put("DHCP", data.getBooleanExtra("DHCP", true)).put("IP", data.getStringExtra("IP"))
                        .put("Netmask", data.getStringExtra("NETMASK")).put("Gateway", data.getStringExtra("GATEWAY"))
                        .put("DNS1", data.getStringExtra("DNS1")).put("DNS2", data.getStringExtra("DNS2"));
            }
            Cmds.setConfig(mServiceStub, strDID, Cmds.WIFI, op.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

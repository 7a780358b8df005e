/*
 * Builds a form for one named JSON group of a camera from a get reply and sends the edited group
 * back with a set. onCreate issues the get with the subclass's command, and onReply picks replies
 * by id. Command + 1 carries the group's values, and command + 3 carries the set's "ret".
 * showFields turns mValues into views kept in mFields, and save rebuilds the group from those
 * views, typing each value after its original. Subclasses only pass a title, a command, a group
 * name and, optionally, a read-only key list.
 */
package com.aldevex.p2pclient;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One settings group of a camera ("cameraid"): loaded with one get, shown as fields (a check box
 * for each switch, a text field for each value), saved with one set; the result is toasted and,
 * when saved, returned as result 1.
 */
public abstract class SettingGroupActivity extends BaseActivity {

    private final int mTitleRes;
    private final int mCommand;
    private final String mGroup;
    /**
     * When null, every key of the group is shown and editable, with OK visible. A key list shows
     * only those keys, disabled, and hides OK.
     */
    private final String[] mKeys;
    protected String strDID;
    /**
     * The group as last read from the camera. It stays null until the first get reply, so save
     * does nothing before then.
     */
    private JSONObject mValues;
    /**
     * Views by key, in display order; save sends exactly these keys.
     */
    private final Map<String, View> mFields = new LinkedHashMap<String, View>();

    private final ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, final int msgId, final String json) {
            // Filtered only by camera here; onReply ignores any id that is neither reply.
            if (did.equals(strDID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReply(msgId, json);
                    }
                });
            }
        }
    };

    /** keys: the fields shown, read-only (null: all of the group's fields, editable). */
    protected SettingGroupActivity(int titleRes, int command, String group, String... keys) {
        mTitleRes = titleRes;
        mCommand = command;
        mGroup = group;
        // An empty varargs array counts as no key list.
        mKeys = keys.length == 0 ? null : keys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_group);
        strDID = getIntent().getStringExtra("cameraid");
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(mTitleRes == 0 ? mGroup : getString(mTitleRes));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setVisibility(mKeys == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        if (BridgeService.mSelf.getCamera(strDID) == null) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Cmds.getConfig(mServiceStub, strDID, mCommand);
    }

    @Override
    protected void onDestroy() {
        BridgeService.mSelf.removeServiceStub(mServiceStub);
        super.onDestroy();
    }

    private void onReply(int msgId, String json) {
        try {
            if (msgId == mCommand + 1) {
                mValues = new JSONObject(json).getJSONObject(mGroup);
                showFields();
            } else if (msgId == mCommand + 3) {
                // A reply without "ret" counts as -1, which is a failure.
                boolean ok = new JSONObject(json).optInt("ret", -1) == 0;
                Toast.makeText(this, ok ? R.string.eth_setparams_ok : R.string.eth_setparams_failed, Toast.LENGTH_SHORT).show();
                if (ok) {
                    // Result 1 tells the caller that the camera accepted the change.
                    setResult(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFields() {
        LinearLayout container = findViewById(R.id.setting_fields);
        // The form is rebuilt from scratch on every get reply.
        container.removeAllViews();
        mFields.clear();
        // Without a key list, keys come in the order the JSON object yields them.
        Iterator<String> keys = mKeys == null ? mValues.keys() : Arrays.asList(mKeys).iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = mValues.opt(key);
            // Listed keys that are absent from the group are skipped.
            if (value == null) {
                continue;
            }
            View field;
            if (value instanceof Boolean) {
                CheckBox box = new CheckBox(this);
                box.setText(key);
                box.setChecked((Boolean) value);
                field = box;
            } else {
                TextView label = new TextView(this);
                label.setText(key);
                // A text field gets a label above it, while a check box carries the key as its own
                // text.
                container.addView(label);
                EditText edit = new EditText(this);
                edit.setText(String.valueOf(value));
                if (value instanceof Number) {
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                field = edit;
            }
            field.setEnabled(mKeys == null);
            field.setTag(key);
            mFields.put(key, field);
            container.addView(field);
        }
    }

    private void save() {
        if (mValues == null) {
            return;
        }
        try {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, View> e : mFields.entrySet()) {
                // Every key in mFields came from mValues, so get finds it.
                Object old = mValues.get(e.getKey());
                if (e.getValue() instanceof CheckBox) {
                    values.put(e.getKey(), ((CheckBox) e.getValue()).isChecked());
                } else {
                    String text = ((EditText) e.getValue()).getText().toString().trim();
                    // Numbers are sent as ints, so "12" becomes 12. Input such as "", "1.5" or
                    // "abc" throws NumberFormatException, and the catch toasts a failure with
                    // nothing sent. Other values go back as trimmed strings.
                    values.put(e.getKey(), old instanceof Number ? (Object) Integer.parseInt(text) : text);
                }
            }
            Cmds.setConfig(mServiceStub, strDID, mCommand, new JSONObject().put(mGroup, values).toString());
        } catch (JSONException | NumberFormatException e) {
            Toast.makeText(this, R.string.eth_setparams_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Tracks the components a camera reports (sensors, power, storage, network, lights, channel
 * selector) and keeps one updatable object per component name. addOrUpdateDevComponentState
 * receives a JSON message. A "list" array makes it ask the device for each listed module;
 * otherwise each prototype in mDevComponentBaseList parses the entries under its class_name and
 * either merges them into the same-named object in mDevComponentList or adds a clone. Every
 * component type pairs parseJson, which fills its fields, with updateUI, which pushes them into
 * views that initUI built, looked up in the activity, or that callers bound. Merged updates post a
 * refresh of all components to the UI thread when an activity is set, and additions and refreshes
 * both synchronize on mDevComponentList. Light, indicator and channel components, plus
 * IndicaEnable(boolean), send set commands to the camera's did through NativeCaller.
 */
package object.p2pipcam.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import fenzhi.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.utils.Cmds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One container serves one camera; its component classes are non-static inner classes, so every
 * prototype and clone reaches this container's mCameraParamsBean and TAG.
 */
public class DevComponentStateContainer {
    private static final String TAG = "DevCompo";

    private CameraParamsBean mCameraParamsBean;
    public Activity mActivity;
    /**
     * Last indicator-enable flag. Every component report overwrites it with its "IndicaEnable"
     * value, or with true when the key is absent, and IndicaEnable(boolean) overwrites it when the
     * flag is set locally.
     */
    public boolean IndicaEnable = true;
    /**
     * Sets the activity that isDevComponentExisted uses to post refreshes; while mActivity is
     * null, merged reports still update data but no refresh is scheduled.
     */
    public void setContext(Activity activity){
        mActivity = activity;
    }

    /*current UI */
    public List<DevComponentBase> mDevComponentList = new ArrayList<DevComponentBase>();

    /**
     * camera supplies the did that every set command below is sent to.
     */
    DevComponentStateContainer(CameraParamsBean camera){
        mCameraParamsBean = camera;
    }

    /**
     * Looks up a component by exact name with a linear scan. With non-null newData it also merges
     * that data into the match and schedules a refresh of every component, not only the matched
     * one; with null newData it is a pure existence test.
     */
    public boolean isDevComponentExisted(String name, JSONObject newData){
        for (DevComponentBase dc : mDevComponentList) {
            if (dc.name.contentEquals(name)) {
                if(newData != null) {
                    // Merges into the existing object so views already bound to it keep showing
                    // its state; Clone copies no view references, so a replacement object would
                    // have none.
                    dc.parseJson(newData);/* update state data first */
                    if(mActivity != null){
                        // View changes must happen on the UI thread, so the refresh is posted
                        // there instead of running on the caller's thread.
                        mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Inside the Runnable this resolves to the container's
                                        // updateUI, which walks the whole list under its lock.
                                        updateUI();
                                    }
                                });
                    }
                }
                // Returns at the first name match, so if two entries ever share a name only the
                // earlier one is updated.
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for a component report or module list from devModule. operation must be a JSON
     * object string; if it cannot be parsed, the stack trace is printed and nothing changes. A
     * message with a valid "list" array is handled only as a module list.
     */
    public void addOrUpdateDevComponentState(String devModule, String operation) {
        JSONObject jobj;
        try {
            jobj = new JSONObject(operation);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        //a module list: request the state of every listed module
        try {
            // getJSONArray throws when "list" is missing or not an array, and the empty catch then
            // passes control on to component parsing. Example: {"list":["Battery","WiFi"]} sends
            // {"op":"list","Battery":[]} and then {"op":"list","WiFi":[]} to devModule, then
            // returns. If a list element is not a string, the requests already sent stay sent and
            // component parsing still runs.
            JSONArray dc_name = jobj.getJSONArray("list");
            for(int i = 0; i < dc_name.length();i++){
                NativeCaller.sendJsonCmd(devModule, Cmds.COMPONENTS,
                        "{\"op\":\"list\",\"" + dc_name.getString( i ) + "\":[]}");
            }
            return;
        } catch (JSONException e1) {
        }

        // Prototypes are walked in mDevComponentBaseList order. Each one is a reusable parse
        // buffer: parseJson writes into it, and any field its parseJson does not reset keeps what
        // the previous entry left there, which a fresh clone then inherits.
        for(DevComponentBase prototype : mDevComponentBaseList) {
            try {
                // Entries are looked up under the prototype's class_name, such as a "Battery"
                // array for BatteryInfo. A missing key or a non-object element ends this
                // prototype's loop through the empty catch, and elements before it stay applied.
                JSONArray dc = jobj.getJSONArray(prototype.class_name);
                for (int i = 0; i < dc.length(); i++) {
                    JSONObject it = dc.getJSONObject(i);
                    // The parse result is ignored, so a partly filled entry is still merged or
                    // added, under the name it carried or under whatever name the prototype
                    // already held.
                    prototype.parseJson(it);
                    Log.e(TAG, "dc name:"+prototype.name + " class:" + prototype.class_name);
                    // A known name is updated in place by parsing the same element again into the
                    // existing object; an unknown name gets a copy added.
                    if (!isDevComponentExisted(prototype.name, it)) {
                        // Cloning lets the prototype be reused for the next element. The new entry
                        // has no views until initUI or a setter binds them.
                        DevComponentBase dc_tmp = (DevComponentBase) prototype.Clone();
                        // Adds under the list's lock, the same lock updateUI holds while
                        // iterating.
                        synchronized (mDevComponentList) {
                            mDevComponentList.add(dc_tmp);
                        }
                    }
                }
            } catch (JSONException e) {
            }

            // This check runs once per component message whatever its content, because it keys on
            // the prototype and not on an "Indicator" array being present. A message without
            // "IndicaEnable" therefore resets the flag to true.
            if(prototype.class_name.contentEquals("Indicator")) {
                try {
                    IndicaEnable = jobj.getBoolean("IndicaEnable");
                    Log.e(TAG, "IndicaEnable:"+IndicaEnable);
                } catch (JSONException e1) {
                    IndicaEnable = true;
                }
            }
        }
    }

    /**
     * Container-level indicator button whose background follows IndicaEnable(boolean); it is a
     * different field from the lightbtn inside LightInfo.
     */
    public Button lightbtn;
    /**
     * Applies a local change: it stores the flag, updates lightbtn if bound, and sends the flag to
     * the camera's did. For example, false sends {"op":"set","IndicaEnable":false}. The next
     * component report can overwrite the stored flag.
     */
    public void IndicaEnable(boolean isEnable)
    {
        IndicaEnable = isEnable;

        if(lightbtn != null){
            lightbtn.setBackgroundResource(isEnable ? R.mipmap.indicator_on : R.mipmap.indicator_off);
        }

        NativeCaller.sendJsonCmd(mCameraParamsBean.did,
                Cmds.COMPONENTS,
                "{\"op\":\"set\",\"IndicaEnable\":" + (isEnable ? "true" : "false") + "}");
    }

    /**
     * Refreshes every component while holding the list lock, so additions from
     * addOrUpdateDevComponentState wait until it finishes. Components with no bound views return
     * early from their own updateUI.
     */
    public void updateUI(){
        synchronized (mDevComponentList) {
            for(DevComponentBase dc : mDevComponentList){
                dc.updateUI();
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the int cast so positive
     * values round to nearest. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /* definition of devcie component */
    public DevComponentBase[] mDevComponentBaseList = new DevComponentBase[]{
            new TempInfo(),
            new VideoSource(),
            new BatteryInfo(),
            new GpsInfo(),
            new DevMobileNetInfo(),
            new DevCompWiFiInfo(),
            new ChargeInfo(),
            new DevComponDiskInfo(),
            new KeyInfo(),
            new LightInfo(),
            new IndicatorInfo(),
            new Magnetic(),
            new MUXInfo(),
            new TmpHumInfo()
    };

    /**
     * Temperature report read from the "Temp" array: ambient and target values shown on one text
     * line.
     */
    public class TempInfo extends DevComponentBase{
        public float targetTemp;
        public float envTemp;

        @Override
        public Object Clone() {
            TempInfo nc = new TempInfo();
            nc.name = this.name;
            nc.targetTemp = this.targetTemp;
            nc.envTemp = this.envTemp;
            return nc;
        }

        /**
         * Reads name, target and env. Both temperatures go through getInt, so a fractional reading
         * such as 21.7 is stored as 21.0. Only a missing "env" makes it return false, after name
         * and target have already been applied.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                targetTemp = data.getInt("target");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                envTemp = data.getInt("env");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /********UI组件*******/
        public TextView tv;
        @Override
        public void updateUI(){
            if(tv != null){
                // With env 21 and target 25 this shows 环境温度:21.0℃ 目标温度:25.0℃; concatenating a
                // float always prints its decimal part.
                tv.setText("环境温度:" + envTemp + "℃ 目标温度:" + targetTemp + "℃");
            }
        }

        /**
         * Builds a horizontal row holding one white 12sp label, keeps the label in tv so later
         * updateUI calls write into it, and fills it once right away. Padding and margins are raw
         * pixel values, not dip.
         */
        @Override
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();
            return ll;
        }

        TempInfo(){class_name = "Temp";}
    }

    /**
     * Input-video description read from the "VideoSource" array: format, resolution and frame
     * rate.
     */
    public class VideoSource extends DevComponentBase{
        public String inputFormat;
        public int width;
        public int height;
        public int fps;

        @Override
        public Object Clone() {
            VideoSource nc = new VideoSource();
            nc.name = this.name;
            nc.width = this.width;
            nc.height = this.height;
            nc.fps = this.fps;
            nc.inputFormat = this.inputFormat;
            return nc;
        }

        /**
         * All five keys are read in order inside one try. The first missing key returns false but
         * keeps the fields read before it; a report lacking "height", for example, updates name,
         * fmt and width only.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
                this.inputFormat = data.getString("fmt");
                this.width = data.getInt("width");
                this.height = data.getInt("height");
                this.fps = data.getInt("fps");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        private TextView tv;
        @Override
        public void updateUI(){
            if(tv != null){
                // The clarity code is 0 for any width other than 1280 (1) or 1920 (2), and fps 25
                // gives "P" while any other rate gives "N". Example: fmt F, width 1920, fps 25
                // shows "F - 2P"; width 720 at 30 fps shows "F - 0N".
                int clarity = 0; //SD
                if(width == 1280){
                    clarity = 1;//hd
                } else if (width == 1920){
                    clarity = 2;//fhd
                }
                String strfps = (fps==25)?"P":"N";
                tv.setText(     inputFormat +" - "  + clarity + strfps    );
            }
        }
        /**
         * Same row layout as TempInfo, but with an 18sp label.
         */
        @Override
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(18);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();

            return ll;
        }

        VideoSource(){
            class_name = "VideoSource";
        }
    };

    /**
     * Position report read from the "GPS" array; the coordinates are kept as the strings the
     * device sends, not parsed as numbers.
     */
    public class GpsInfo extends DevComponentBase{
        public String Latitude;
        public String Longitude;
        public String status;
        /**
         * Starts empty, so a component that never received "ts" prints an empty time instead of
         * null.
         */
        public String ts="";

        @Override
        public Object Clone() {
            GpsInfo nc = new GpsInfo();
            nc.name = this.name;
            nc.Latitude = this.Latitude;
            nc.Longitude = this.Longitude;
            nc.ts = this.ts;
            nc.status = this.status;
            return nc;
        }

        public TextView tv;
        @Override
        public void updateUI(){
            if(tv == null){
                return;
            }
            // Three lines: module name and status, GPS time, then latitude and longitude joined by
            // a hyphen. Values never received, other than ts, print as null.
            tv.setText("模块名:"+ name + " 状态:"+ status +"\nGPS时间:" + ts + "\n" + Latitude + "-" + Longitude);
        }
        /**
         * Same row layout as TempInfo, except no gravity is set on this multi-line label.
         */
        @Override
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();
            return ll;
        }

        /**
         * Every key is optional and it always returns true. A missing name falls back to "gps",
         * and other missing keys keep their previous values.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                this.name = "gps";
            }

            try {
                this.ts = data.getString("ts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.Latitude = data.getString("Latitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.Longitude = data.getString("Longitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.status = data.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        GpsInfo(){class_name = "GPS";}
    }

    /**
     * Combined temperature and humidity sensor read from the "TmpHum" array.
     */
    public class TmpHumInfo extends DevComponentBase{
        /**
         * Kept as reported text; it reads "off" until a report carries "status".
         */
        public String status = "off";
        public float temp;
        public float hum;

        @Override
        public Object Clone() {
            TmpHumInfo nc = new TmpHumInfo();
            nc.name = this.name;
            nc.temp = this.temp;
            nc.hum = this.hum;
            nc.status = this.status;
            return nc;
        }

        public TextView tv;
        @Override
        public void updateUI(){
            if(tv == null){
                return;
            }
            tv.setText(this.name + ":"+ status +"\u3000温度:" + temp + "℃" + "  湿度:" + hum +"%RH");
        }
        @Override
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();

            return ll;
        }

        /**
         * Reads name, hum, status and temp, using getDouble so fractional readings survive. Only a
         * missing "temp" returns false, and by then the other three are already applied.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.hum = (float)data.getDouble("hum");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.status = data.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.temp = (float)data.getDouble("temp");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        TmpHumInfo(){class_name = "TmpHum";}
    }

    /**
     * Switchable light read from the "Light" array; its state is shown through an externally bound
     * button and text view, not a view of its own.
     */
    public class LightInfo extends DevComponentBase{
        /**
         * 0 means off. Any other value counts as on in updateUI and makes operate request 0.
         */
        public int onoff;
        /**
         * Per-light button set by setLightbtn; a different field from the container's lightbtn of
         * the same name.
         */
        public Button lightbtn;
        public void setLightbtn(Button mlightbtn) {
            lightbtn = mlightbtn;
        }

        @Override
        public Object Clone() {
            LightInfo nc = new LightInfo();
            nc.name = this.name;
            nc.onoff = this.onoff;
            return nc;
        }

        /**
         * Requests the opposite of the last reported state, and the indicaEnable argument is not
         * used here. Name L1 with onoff 0 sends {"op":"set","Light":[{"name":"L1","state":1}]}.
         * onoff itself is not changed, so the display flips only when a later report is merged.
         */
        public void operate(boolean indicaEnable) {
            NativeCaller.sendJsonCmd(mCameraParamsBean.did, Cmds.COMPONENTS,
                    "{\"op\":\"set\",\"" + class_name+ "\":[{\"name\":\""+this.name+"\"" +
                            ",\"state\":"+ (onoff == 0 ? 1:0) +"}]}");
        }

        /**
         * Refreshes whichever of tv and lightbtn are bound; either may be null.
         */
        public void updateUI(){
            Log.d(TAG, class_name + " " + name+"updateUI");

            if(tv != null){
                tv.setText(name + ":" + (onoff==0 ? "灭" : "亮"));
            }

            if(lightbtn == null){
            }else{
                lightbtn.setBackgroundResource((onoff == 0) ? R.drawable.light_off : R.drawable.light_on);
            }
        }

        /**
         * Creates no view; the light's controls come from setLightbtn and the public tv field.
         */
        public View initUI(Context ctx) {
            return null;
        }

        /**
         * A missing "state" returns false after name has been applied, and onoff keeps its
         * previous value.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.onoff = data.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public TextView tv;
        LightInfo(){class_name = "Light";}
    }

    /**
     * Indicator lamp read from the "Indicator" array. It handles state like LightInfo, but its set
     * command also carries the IndicaEnable flag and it uses indicator icons.
     */
    public class IndicatorInfo extends LightInfo{

        /**
         * LightInfo's constructor runs first and sets "Light"; overwriting it here makes reports
         * come from the "Indicator" array and keys commands under that name.
         */
        IndicatorInfo()
        {
            class_name = "Indicator";
        }

        /**
         * Overridden because the inherited Clone would build a LightInfo, whose class_name is
         * "Light".
         */
        @Override
        public Object Clone() {
            IndicatorInfo nc = new IndicatorInfo();
            nc.name = this.name;
            nc.onoff = this.onoff;
            return nc;
        }

        /**
         * Sends the enable flag and the toggled state in one command. With indicaEnable true, name
         * ind and onoff 1 it sends
         * {"op":"set","IndicaEnable":true,"Indicator":[{"name":"ind","state":0}]}.
         */
        @Override
        public void operate(boolean indicaEnable) {
            NativeCaller.sendJsonCmd(mCameraParamsBean.did, Cmds.COMPONENTS,
                    "{\"op\":\"set\",\"IndicaEnable\":" + (indicaEnable ? "true" : "false") + ",\""
                            + class_name+ "\":[{\"name\":\""+this.name+"\"" + ",\"state\":"
                            + (onoff == 0 ? 1:0) +"}]}");
        }

        @Override
        public void updateUI(){
            Log.d(TAG, class_name + " " + name+"updateUI");

            if(tv != null){
                tv.setText(name + ":" + (onoff==0 ? "灭" : "亮"));
            }

            if(lightbtn == null){
            }else{
                lightbtn.setBackgroundResource((onoff == 0) ? R.mipmap.indicator_off : R.mipmap.indicator_on);
            }
        }
    }

    /**
     * Push-button input read from the "Key" array, shown as released for state 0 and pressed for
     * any other value.
     */
    public class KeyInfo extends DevComponentBase{
        public int state;
        private TextView tv;
        @Override
        public void updateUI(){
            if(tv != null){
                tv.setText(name + ":" + (state==0 ? "released" : "pressed"));
            }
        }
        @Override
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();
            return ll;
        }

        @Override
        public Object Clone() {
            KeyInfo nc = new KeyInfo();
            nc.name = this.name;
            nc.state = this.state;
            return nc;
        }

        /**
         * name is required, so a missing name returns false before state is read. A missing state
         * keeps the previous one and still returns true.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                this.state = data.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        KeyInfo(){class_name = "Key";}
    }

    /**
     * Storage medium read from the "Disk" array.
     */
    public class DevComponDiskInfo extends DevComponentBase{
        public int state;
        public long capacity;
        public long remain;
        private String type;
        private TextView tv;

        /**
         * state 0 shows no storage, 1 shows type, capacity and remaining space as sent, and any
         * other value shows a card error. Units are whatever the device reports.
         */
        @Override
        public void updateUI(){
            if (tv != null) {
                if (state == 0){
                    tv.setText("无存储器");
                } else if(state==1) {
                    tv.setText(type + " 容量" + capacity + " 剩余:" + remain);
                }else{
                    tv.setText("存储卡错误");
                }
            }
        }
        @Override
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();
            return ll;
        }

        @Override
        public Object Clone() {
            DevComponDiskInfo nc = new DevComponDiskInfo();
            nc.state = this.state;
            nc.capacity = this.capacity;
            nc.remain = this.remain;
            nc.type = this.type;
            nc.name = this.name;
            return nc;
        }

        /**
         * state and then name are required, in that order, so a report lacking name still updates
         * state before returning false. capacity, type and remain are optional, and the two sizes
         * are read with getInt although the fields are long.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.state = data.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                this.capacity = data.getInt("capacity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.type = data.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.remain = data.getInt("remain");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        DevComponDiskInfo(){class_name = "Disk";}
    }

    /**
     * Charger status read from the "Charge" array: a state plus a voltage in millivolts.
     */
    public class ChargeInfo extends DevComponentBase{
        public int state;
        public int volt;
        private TextView tv;
        /**
         * Example: state 1 with volt 4100 shows 正在充电 电压:4100mV. States above 2 or below 0 show a
         * generic error without the voltage.
         */
        @Override
        public void updateUI(){
            if(tv != null){
                if(state == 0) {
                    tv.setText("未充电 电压:" + volt + "mV");
                } else if(state == 1){
                    tv.setText("正在充电 电压:" + volt + "mV");
                } else if(state == 2){
                    tv.setText("电量已满 电压:" + volt + "mV");
                } else{
                    tv.setText("充电未知错误");
                }
            }
        }
        @Override
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();
            return ll;
        }

        @Override
        public Object Clone() {
            ChargeInfo nc = new ChargeInfo();
            nc.state = this.state;
            nc.volt = this.volt;
            nc.name = this.name;
            return nc;
        }

        /**
         * state is read before name and both are required; volt is optional and keeps its previous
         * value.
         */
        @Override
        public boolean parseJson(JSONObject data) {

            try {
                this.state = data.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            try {
                this.volt = data.getInt("volt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        ChargeInfo(){class_name = "Charge";}
    }

    /**
     * Battery level shown on views the activity already has (bat_cap_tv, charging_iv); it creates
     * no layout of its own.
     */
    public class BatteryInfo extends DevComponentBase{
        public int capacity;
        public int remain;
        private View charging_iv;
        private TextView bat_cap_tv;
        public boolean charging;
        public int volt;
        /**
         * -1 marks an absent reading for remain and level; parseJson sets it when the key is
         * missing.
         */
        public int level;

        /**
         * Picks between a percentage and a level icon: remain above 0 wins; otherwise a level of 0
         * or more picks an icon.
         */
        @Override
        public void updateUI(){
            if(charging_iv != null){
                charging_iv.setVisibility(charging ? View.VISIBLE : View.GONE);
            }
            if(bat_cap_tv == null){
                return;
            }

            // Both readings absent hides the capacity view.
            if(remain < 0 && level < 0){
                bat_cap_tv.setVisibility(View.GONE);
                return;
            }else{
                bat_cap_tv.setVisibility(View.VISIBLE);
            }

            // The percentage uses integer division: remain 1500 of capacity 3000 gives 50, and
            // 2999 of 3000 gives 99. With remain 0 and level -1 neither branch runs, so the view
            // stays visible with its previous text and background.
            if(remain > 0){
                int bat = remain*100/ capacity;
                bat_cap_tv.setText(""+ bat);
                bat_cap_tv.setBackgroundResource(R.drawable.dian_00);
            } else if(level >= 0){
                bat_cap_tv.setText("");
                switch(level){
                    case 0:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_0);
                        break;
                    case 1:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_1);
                        break;
                    case 2:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_2);
                        break;
                    case 3:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_3);
                        break;
                    case 4:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_4);
                        break;
                    case 5:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_5);
                        break;
                    // Levels above 5 reuse the level 5 icon.
                    default:
                        bat_cap_tv.setBackgroundResource(R.drawable.dian_5);
                        break;
                }
            }
        }

        /**
         * Binds to existing activity views by id. If the activity lacks them, findViewById yields
         * null and updateUI skips that view.
         */
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            bat_cap_tv = (TextView) mActivity.findViewById(R.id.bat_cap_tv);
            charging_iv = mActivity.findViewById(R.id.charging_iv);
            updateUI();
            return null;
        }

        @Override
        public Object Clone() {
            BatteryInfo nc = new BatteryInfo();
            nc.capacity = this.capacity;
            nc.remain = this.remain;
            nc.name = this.name;
            nc.volt = this.volt;
            nc.level = this.level;
            nc.charging = this.charging;
            return nc;
        }

        /**
         * capacity keeps its previous value when missing, remain and level become -1, and charging
         * is true only for the integer 1. name is required, but a missing name returns false only
         * after capacity, remain and level were already updated.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.capacity = data.getInt("capacity");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.remain = data.getInt("remain");
            } catch (JSONException e) {
                e.printStackTrace();
                this.remain = -1;
            }
            try {
                this.level = data.getInt("level");
            } catch (JSONException e) {
                e.printStackTrace();
                this.level = -1;
            }
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            try {
                this.volt = data.getInt("volt");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.charging = (data.getInt("charging")==1);
            } catch (JSONException e) {
                e.printStackTrace();
                this.charging = false;
            }
            return true;
        }

        BatteryInfo(){class_name = "Battery";}
    }

    /**
     * Cellular link read from the "MobileNet" array: a status plus a signal value drawn as a
     * five-step bar icon.
     */
    public class DevMobileNetInfo extends DevComponentBase{
        public int signal;
        public int status;
        private ImageView mobile_signal_iv;

        public void updateUI(){
            if(mobile_signal_iv == null){
                return;
            }
            // Signal steps are: above 80 is 5, above 60 is 4, above 40 is 3, above 20 is 2,
            // otherwise 1. For example, 75 gives 4 and exactly 20 gives 1. A negative value hides
            // the icon, and only initUI makes it visible again.
            if(signal >= 0){
                int resid;
                if(signal > 80){
                    resid = R.drawable.singal_4g_5;
                }else if(signal > 60){
                    resid = R.drawable.singal_4g_4;
                }else if(signal > 40){
                    resid = R.drawable.singal_4g_3;
                }else if(signal > 20){
                    resid = R.drawable.singal_4g_2;
                }else{
                    resid = R.drawable.singal_4g_1;
                }
                mobile_signal_iv.setBackgroundResource(resid);
            }else{
                mobile_signal_iv.setVisibility(View.GONE);
            }
        }
        /**
         * Looks up the icon in the activity and shows it before the first refresh.
         */
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            if(mActivity != null) {
                mobile_signal_iv = (ImageView) mActivity.findViewById(R.id.mobile_signal_iv);
                mobile_signal_iv.setVisibility(View.VISIBLE);
            }
            updateUI();
            return null;
        }

        @Override
        public Object Clone() {
            DevMobileNetInfo nc = new DevMobileNetInfo();
            nc.name = this.name;
            nc.signal = this.signal;
            nc.status = this.status;
            return nc;
        }

        /**
         * name and status are required. signal is optional and, unlike in DevCompWiFiInfo, keeps
         * its previous value instead of becoming -1.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                this.status = data.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            try {
                this.signal = data.getInt("signal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        DevMobileNetInfo(){class_name = "MobileNet";}
    }

    /**
     * Wi-Fi link read from the "WiFi" array: mode, SSID and signal, with the same five-step
     * thresholds as DevMobileNetInfo but Wi-Fi icons.
     */
    public class DevCompWiFiInfo extends DevComponentBase{
        public String ssid;
        public int signal;
        public String mode;
        private ImageView wifi_signal_iv;
        public void updateUI(){
            if(wifi_signal_iv == null){
                return;
            }
            if(signal >= 0){
                int resid;
                if(signal > 80){
                    resid = R.drawable.wifi_5;
                }else if(signal > 60){
                    resid = R.drawable.wifi_4;
                }else if(signal > 40){
                    resid = R.drawable.wifi_3;
                }else if(signal > 20){
                    resid = R.drawable.wifi_2;
                }else{
                    resid = R.drawable.wifi_1;
                }
                wifi_signal_iv.setBackgroundResource(resid);
            }else{
                wifi_signal_iv.setVisibility(View.GONE);
            }
        }
        @Override
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            if(mActivity != null) {
                wifi_signal_iv = (ImageView) mActivity.findViewById(R.id.wifi_signal_iv);
                wifi_signal_iv.setVisibility(View.VISIBLE);
            }
            updateUI();
            return null;
        }

        @Override
        public Object Clone() {
            DevCompWiFiInfo nc = new DevCompWiFiInfo();
            nc.mode = this.mode;
            nc.name = this.name;
            nc.ssid = this.ssid;
            nc.signal = this.signal;
            return nc;
        }

        /**
         * Always returns true. A missing "signal" becomes -1, so the icon is hidden, while other
         * missing keys keep their previous values.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.mode = data.getString("mode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.ssid = data.getString("ssid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.signal = data.getInt("signal");
            } catch (JSONException e) {
                e.printStackTrace();
                this.signal = -1;
            }
            return true;
        }
        DevCompWiFiInfo(){class_name = "WiFi";}
    }

    /**
     * Channel selector read from the "MUX" array: index is the current channel, shown one higher,
     * and state_num is the bound that operate checks requests against.
     */
    public class MUXInfo extends DevComponentBase{
        public int index;
        public int state_num;
        private Button muxbtn;

        /**
         * Binds the label that updateUI writes to, along with the button, from outside; initUI
         * creates neither.
         */
        public void setCtrlUI(Button mmuxbtn, TextView mmuxStateTv){
            muxStateTv = mmuxStateTv;
            muxbtn = mmuxbtn;
        }

        @Override
        public Object Clone() {
            MUXInfo nc = new MUXInfo();
            nc.name = this.name;
            nc.index = this.index;
            nc.state_num = this.state_num;
            return nc;
        }

        /**
         * Only the upper bound is checked. state_num comes from the last report parsed (Clone
         * copies it), so every idx is rejected until a report has carried it.
         */
        public void operate(int idx) {
            if(idx >= state_num){
                Log.e(TAG, "param invalid! idx("+idx+")>= state_num("+state_num+")");
                return;
            }

            // Name m with idx 2 sends {"op":"set","MUX":[{"name":"m","index":2}]}. index is not
            // changed locally, so the label follows the next report.
            NativeCaller.sendJsonCmd(mCameraParamsBean.did, Cmds.COMPONENTS,
                    "{\"op\":\"set\",\"" + class_name+ "\":[{\"name\":\""+this.name+"\"" +
                            ",\"index\":"+ idx +"}]}");
        }

        private TextView muxStateTv;
        @Override
        public void updateUI(){
            Log.d(TAG, class_name + " " + name+"updateUI");
            if(muxStateTv == null){
                return;
            }

            // Index 0 shows the setting_channel string followed by 1; without an activity the
            // fallback text is ch1.
            if(mActivity != null) {
                muxStateTv.setText(mActivity.getResources().getString(R.string.setting_channel) + (index + 1));
            }else{
                muxStateTv.setText("ch" + (index + 1));
            }
        }

        /**
         * Creates no view; it only records the activity so updateUI can read string resources.
         */
        @Override
        public View initUI(Context ctx) {
			/* update activity, it is used when modify some UI */
            mActivity = (Activity) ctx;
            return null;
        }

        /**
         * Every key is optional and it always returns true. Missing keys keep their previous
         * values, so a report without state_num leaves the bound from earlier reports, which is 0
         * for a fresh prototype.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.index = data.getInt("index");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.state_num = data.getInt("state_num");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
        MUXInfo(){class_name = "MUX";}
    }

    /**
     * Magnetic sensor read from the "Magnetic" array, shown as the raw adc reading.
     */
    public class Magnetic extends DevComponentBase{
        public int adc;
        public TextView tv;
        @Override
        public void updateUI(){
            if(tv != null){
                tv.setText("磁场强度:" + adc);
            }
        }
        @Override
        public View initUI(Context ctx) {
            mActivity = (Activity) ctx;
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
			/*⌒⌒⇓leftTopRightBottom*/
            ll.setPadding(5, 5, 5, 5);
            ll.setGravity(Gravity.LEFT);

            TextView textView = new TextView(ctx);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(15, 5, 5, 5);

            textView.setLayoutParams(textViewLayoutParams);

            tv = textView;
            ll.addView(textView);
            updateUI();

            return ll;
        }

        @Override
        public Object Clone() {
            Magnetic nc = new Magnetic();
            nc.name = this.name;
            nc.adc = this.adc;

            return nc;
        }

        /**
         * Both keys are optional; it always returns true, and missing values keep their previous
         * ones.
         */
        @Override
        public boolean parseJson(JSONObject data) {
            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.adc = data.getInt("adc");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        Magnetic(){class_name = "Magnetic";}
    }
}

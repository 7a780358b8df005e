package object.p2pipcam.bean;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * One live component of a camera (battery, light, Wi-Fi...), named by the camera and typed by
 * class_name.
 */
public abstract class DevComponentBase {
    public String name = "";
    public String class_name;

    public abstract Object Clone();

    public abstract boolean parseJson(JSONObject data);

    public abstract void updateUI();

    public abstract View initUI(Context ctx);
}

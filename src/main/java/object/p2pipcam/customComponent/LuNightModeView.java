/*
 * Offers three night modes (infrared, color and auto) as buttons, highlights the active one and
 * reports taps to a callback. An XML attribute picks a portrait or landscape layout, which is
 * inflated asynchronously, so the buttons exist only after the inflation callback runs.
 * setNightMode records the mode at any time and the inflation callback reapplies it, so the
 * highlight is right whichever happens first. A tap only requests a mode through the callback; the
 * highlight changes when setNightMode is called with the new mode.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.LocalAlbum.LuBasicView;
import com.aldevex.p2pclient.R;
import com.noober.background.drawable.DrawableCreator;

import object.p2pipcam.utils.MyUtil;

public class LuNightModeView extends LuBasicView  {

    /**
     * Mode codes sent through willSetNightMode and accepted by setNightMode; unknown, or any value
     * not listed here, leaves no button selected.
     */
    public static final int LuNightMode_unknown = 0;
    public static final int LuNightMode_infrared = 1;
    public static final int LuNightMode_auto = 3;
    public static final int LuNightMode_color = 4;

    public interface LuNightModeViewCallback{
        public void willSetNightMode(int mode);
    }


    private Context m_context = null;
    LuNightModeViewCallback mInterface = null;

    private Button mInfraredModeBtn = null;
    private Button mColorModeBtn = null;
    private Button mAutoModeBtn = null;

    private boolean isLandscape = false;

    /**
     * Last mode given to setNightMode, kept so the inflation callback can apply it.
     */
    private int mCurMode = LuNightMode_unknown;

    public LuNightModeView(@NonNull Context context) {
        super(context);
        Init(context, null);
    }

    public LuNightModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public LuNightModeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        Init(context, attrs);
    }


    private void Init(Context context, @Nullable AttributeSet attrs) {
        Log.d(TAG, "will oncreate LuNightModeView enter");
        m_context = context;

        if(attrs != null){
            // Reads isLandscape from the view's XML attributes, and recycle returns the
            // TypedArray; views created in code keep the default portrait layout.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.LuNightModeView);
            isLandscape = typedArray.getBoolean(R.styleable.LuNightModeView_isLandscape, false);
            typedArray.recycle();
        }

        int resid = isLandscape?R.layout.view_lu_night_mode_land:R.layout.view_lu_night_mode;

        AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(m_context);
        layoutInflater.inflate(resid, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                // AsyncLayoutInflater does not attach the result, so the view is added here.
                parent.addView(view);

                mInfraredModeBtn = view.findViewById(R.id.infrared_mode_btn);
                mColorModeBtn = view.findViewById(R.id.color_mode_btn);
                mAutoModeBtn = view.findViewById(R.id.auto_mode_btn);

                // Applies any mode set before inflation finished, because setNightMode returned
                // early at that time.
                setNightMode(mCurMode);

                mInfraredModeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willSetNightMode(LuNightMode_infrared);
                        }
                    }
                });

                mColorModeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willSetNightMode(LuNightMode_color);
                        }
                    }
                });

                mAutoModeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willSetNightMode(LuNightMode_auto);
                        }
                    }
                });

                // Only the landscape variant gets a rounded background, with an 8 dp radius passed
                // through MyUtil.dip2px and the landscape toolbar color.
                if(isLandscape){
                    Drawable drawable = new DrawableCreator.Builder()
                            .setCornersRadius(MyUtil.dip2px(m_context,8.0F))
                            .setSolidColor(ContextCompat.getColor(m_context, R.color.general_land_tool_bg)).build();
                    view.setBackground(drawable);
                }


                Log.d(TAG, "will oncreate LuNightModeView exit");
            }
        });
    }


    public void setNightMode(int mode){
        mCurMode = mode;
        // Before inflation finishes the mode is only stored; onInflateFinished applies it later.
        if(mInfraredModeBtn==null||mColorModeBtn==null||mAutoModeBtn==null){
            return;
        }

        Log.i(TAG,"night mode is " + mode);
        // At most one button is selected: for mode 3 only the auto button is, and for 0 none is.
        mInfraredModeBtn.setSelected(mode==LuNightMode_infrared);
        mColorModeBtn.setSelected(mode==LuNightMode_color);
        mAutoModeBtn.setSelected(mode==LuNightMode_auto);
    }

    public void setCallback(LuNightModeViewCallback cb){
        mInterface = cb;
    }


}

/*
 * Shows sliders for saturation, brightness, contrast and sharpness, plus reset and flip controls,
 * and forwards the user's choices to a callback. The layout is inflated asynchronously, so the
 * seek bars and click handlers exist only after the inflation callback runs, and setImageParam
 * needs them to exist. One shared seek bar listener updates each slider's value label on every
 * progress change. It notifies the callback with the final value only when the user lifts the
 * finger, so values pushed in through setImageParam refresh the labels without echoing back to the
 * callback.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.aldevex.p2pclient.LocalAlbum.LuBasicView;
import com.aldevex.p2pclient.R;

import object.p2pipcam.bean.JSONStructProtocal;

public class LuImageSettingView extends LuBasicView  {

    public interface LuImageSettingViewCallback{
        public void willSetSaturation(int saturationvalue);
        public void willSetBrightness(int brightvalue);
        public void willSetContrast(int constrastvalue);
        public void willSetSharp(int sharpvalue);
        public void willRestoreImageSetting();

        public void willHFlipVideo();
        public void willVFlipVideo();
    }


    private Context m_context = null;
    /**
     * Optional receiver of all user actions; every handler checks it for null, so actions taken
     * before setCallback are dropped.
     */
    LuImageSettingViewCallback mInterface = null;

    private SeekBar mSaturationSeekbar = null;
    private SeekBar mBrightSeekbar = null;
    private SeekBar mContrastSeekbar = null;
    private SeekBar mSharpSeekbar = null;
    public LuImageSettingView(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuImageSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuImageSettingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        Init(context);
    }


    private void Init(Context context) {
        Log.d(TAG, "will oncreate LuImageSettingView enter");
        m_context = context;

        // AsyncLayoutInflater inflates off the main thread without attaching the result, then
        // calls back on the main thread; that is where the views get wired.
        AsyncLayoutInflater layoutInflater = new AsyncLayoutInflater(m_context);
        layoutInflater.inflate(R.layout.view_lu_image_setting, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                // The inflated view is not attached to the parent passed to inflate, so it must be
                // added here before it can be shown or found by findViewById.
                parent.addView(view);

                mSaturationSeekbar = view.findViewById(R.id.saturation_seekbar);
                mSaturationSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

                mBrightSeekbar = view.findViewById(R.id.bright_seekbar);
                mBrightSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

                mContrastSeekbar = view.findViewById(R.id.contrast_seekbar);
                mContrastSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

                mSharpSeekbar = view.findViewById(R.id.sharp_seekbar);
                mSharpSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);

                View recoveryBtn = view.findViewById(R.id.resetdefault_btn);
                // Reset only asks the callback to restore defaults; the sliders keep their
                // positions until setImageParam supplies new values.
                recoveryBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willRestoreImageSetting();
                        }
                    }
                });

                View hFlipLayout = view.findViewById(R.id.h_flip_layout);
                hFlipLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willHFlipVideo();
                        }
                    }
                });

                View vFlipLayout = view.findViewById(R.id.v_flip_layout);
                vFlipLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mInterface != null){
                            mInterface.willVFlipVideo();
                        }
                    }
                });

                Log.d(TAG, "will oncreate LuImageSettingView exit");
            }
        });
    }


    /**
     * Shared by all four seek bars, which are told apart by comparing references with the stored
     * fields.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic setProgress calls as well as drags, since fromUser is not
            // checked, so each value label always matches its slider.
            Log.i(TAG,"onProgressChanged...." + seekBar.getProgress());
            if(seekBar == mSaturationSeekbar){
                // findViewById searches this view's hierarchy, which holds the inflated layout
                // once it has been added.
                TextView valueTextview = findViewById(R.id.saturation_value_textview);
                valueTextview.setText(seekBar.getProgress() + "");
            }else if(seekBar == mBrightSeekbar){
                TextView valueTextview = findViewById(R.id.bright_value_textview);
                valueTextview.setText(seekBar.getProgress() + "");
            }else if(seekBar == mContrastSeekbar){
                TextView valueTextview = findViewById(R.id.contrast_value_textview);
                valueTextview.setText(seekBar.getProgress() + "");
            }else if(seekBar == mSharpSeekbar){
                TextView valueTextview = findViewById(R.id.sharp_value_textview);
                valueTextview.setText(seekBar.getProgress() + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reporting only on release sends one value per drag: dragging brightness from 20 to
            // 60 updates the label at each step but calls willSetBrightness(60) once.
            int progress = seekBar.getProgress();
            Log.i(TAG,"onStopTrackingTouch...." + seekBar.getProgress());
            if(seekBar == mSaturationSeekbar){
                if(mInterface != null){
                    mInterface.willSetSaturation(progress);
                }
            }else if(seekBar == mBrightSeekbar){
                if(mInterface != null){
                    mInterface.willSetBrightness(progress);
                }
            }else if(seekBar == mContrastSeekbar){
                if(mInterface != null){
                    mInterface.willSetContrast(progress);
                }
            }else if(seekBar == mSharpSeekbar){
                if(mInterface != null){
                    mInterface.willSetSharp(progress);
                }
            }
        }
    };

    /**
     * Maps Saturtion, Brightness, Contrast and Acutance onto the saturation, brightness, contrast
     * and sharpness sliders, and SeekBar clamps each value to its range. Each setProgress triggers
     * onProgressChanged, which updates the labels, but not onStopTrackingTouch, so the callback is
     * not invoked.
     */
    public void setImageParam(JSONStructProtocal.IPCNetCamColorCfg_st param){
        mSaturationSeekbar.setProgress(param.Saturtion);
        mBrightSeekbar.setProgress(param.Brightness);
        mContrastSeekbar.setProgress(param.Contrast);
        mSharpSeekbar.setProgress(param.Acutance);
    }

    public void setCallback(LuImageSettingViewCallback cb){
        mInterface = cb;
    }
}

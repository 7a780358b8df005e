/*
 * Plays one camera's live picture and sound and drives the camera from three switchable panels
 * (pan-tilt moves, image settings and night mode), plus a list of the camera's components.
 * onCreate looks the camera up by the "cameraid" extra, starts decoding and the live stream, and
 * asks for the image, night and component settings through the shared service stub. Replies return
 * on the UI thread to onReply, which fills the panels. Panel callbacks send each change as a small
 * JSON object, and after a change the group is fetched again so mImage and the panels follow the
 * camera. onDestroy undoes the setup, but only when the camera was found.
 */
package com.aldevex.p2pclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import fenzhi.nativecaller.NativeCaller;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.DevComponentBase;
import object.p2pipcam.bean.DevComponentStateContainer;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.customComponent.LuImageSettingView;
import object.p2pipcam.customComponent.LuLiveviewSegmentBtn;
import object.p2pipcam.customComponent.LuNightModeView;
import object.p2pipcam.customComponent.LuPTZControlView;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.LiveStreamVideoView;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.VideoAudioDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's live video and sound, with its PTZ, image and night-mode panels and its components.
 */
public class LiveStreamActivity extends BaseActivity implements VideoAudioDataCallback,
        LuPTZControlView.LuPTZControlViewCallback, LuImageSettingView.LuImageSettingViewCallback,
        LuNightModeView.LuNightModeViewCallback {

    /**
     * Camera id from the launching intent; the stub drops replies for any other id.
     */
    private String strDID;
    private CameraParamsBean mCamera;
    private LiveStreamVideoView mVideo;
    private LuImageSettingView mImagePanel;
    private LuNightModeView mNightPanel;
    /**
     * Last image settings parsed from the camera; the flip toggles send the inverse of its fields,
     * so it must stay in step with the camera through the re-fetch in onReply.
     */
    private final JSONStructProtocal.IPCNetCamColorCfg_st mImage = new JSONStructProtocal().new IPCNetCamColorCfg_st();
    /**
     * Audio frames queue here and the player drains them; setAudioData only fills it while sound
     * is playing.
     */
    private final CustomBuffer mAudioBuffer = new CustomBuffer();
    private final AudioPlayer mAudioPlayer = new AudioPlayer(mAudioBuffer);
    /**
     * Current digital zoom factor, kept between 1 and 4 in steps of 0.5.
     */
    private float mZoom = 1f;
    /**
     * Segment buttons and panels pair up by position, and showPanel walks both arrays together, so
     * they must keep the same length and order.
     */
    private final int[] mSegmentIds = {R.id.seg_ptz, R.id.seg_image, R.id.seg_night};
    private final int[] mPanelIds = {R.id.ptz_panel, R.id.image_panel, R.id.night_panel};

    /**
     * Receives the camera's replies, possibly off the UI thread; it drops replies for other ids
     * and hands the rest to onReply on the UI thread, because onReply touches views.
     */
    private final ServiceStub mServiceStub = new ServiceStub() {
        @Override
        public void onMessageRecieve(String did, final int msgId, final String json) {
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

    /**
     * Refreshes the state line on any status broadcast. It reads strDID's state itself rather than
     * the intent's extra, which is why onCreate can call it directly with a null intent.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = LuDeviceStateCenter.getInstance().errorForDevid(strDID);
            // with "Show P2P mode" on, the connection mode stands beside the state
            if (BridgeService.mSelf.showP2PMode() && mCamera.p2p_mode != -1) {
                state += " " + mCamera.p2pModeName;
            }
            ((TextView) findViewById(R.id.live_state_tv)).setText(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_stream_activity);
        // The camera must already be known to the service; if the lookup fails, the activity
        // closes before registering anything, and onDestroy relies on that.
        strDID = getIntent().getStringExtra("cameraid");
        mCamera = BridgeService.mSelf.getCamera(strDID);
        if (mCamera == null) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(mCamera.name);
        // Fills the state line once now, since the receiver only fires on later changes.
        mStateReceiver.onReceive(this, null);
        registerReceiver(mStateReceiver, new IntentFilter("camera_status_change"));
        mVideo = findViewById(R.id.live_video);
        mVideo.setUUID(strDID);
        mVideo.startDecode();
        ((LuPTZControlView) findViewById(R.id.ptz_panel)).setCallback(this);
        mImagePanel = findViewById(R.id.image_panel);
        mImagePanel.setCallback(this);
        mNightPanel = findViewById(R.id.night_panel);
        mNightPanel.setCallback(this);
        String[] titles = {"PTZ", "Image", "Night"};
        // Each listener captures its own copy of the index, so tapping segment i shows panel i.
        for (int i = 0; i < mSegmentIds.length; i++) {
            final int index = i;
            LuLiveviewSegmentBtn segment = findViewById(mSegmentIds[i]);
            segment.setTitleText(titles[i]);
            segment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanel(index);
                }
            });
        }
        // Starts on the PTZ panel with the other two hidden.
        showPanel(0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.live_sound_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected look mirrors whether sound plays; stopping also empties
                // the buffer, so the next start does not play frames queued before the stop.
                boolean on = !mAudioPlayer.isAudioPlaying();
                v.setSelected(on);
                if (on) {
                    mAudioPlayer.AudioPlayStart();
                } else {
                    mAudioPlayer.AudioPlayStop();
                    mAudioBuffer.ClearAll();
                }
            }
        });
        findViewById(R.id.live_snapshot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snapshot();
            }
        });
        // The component container gets this activity as its context while it is on screen;
        // onDestroy sets it back to null.
        DevComponentStateContainer components = mCamera.getDevComponentStateContainer();
        components.setContext(this);
        showComponents();
        // Starts the stream for a list holding just this camera and passes this activity, whose
        // VideoAudioDataCallback methods take the frames; onDestroy calls
        // setMediaStreamReciver(null).
        BridgeService.mSelf.startMultiLivestream(this, new ArrayList<String>(Collections.singletonList(strDID)), 0, 0);
        // The replies to these three requests arrive in onReply as Cmds.IMAGE + 1, Cmds.NIGHT + 1
        // and Cmds.COMPONENTS + 1.
        Cmds.getConfig(mServiceStub, strDID, Cmds.IMAGE);
        Cmds.getConfig(mServiceStub, strDID, Cmds.NIGHT);
        Cmds.getComponents(mServiceStub, strDID);
    }

    @Override
    protected void onDestroy() {
        // Skipped when onCreate returned early, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (mCamera != null) {
            unregisterReceiver(mStateReceiver);
            // Detaches this activity from the service first, then stops sound, decoding and the
            // native stream for this id.
            BridgeService.mSelf.setMediaStreamReciver(null);
            BridgeService.mSelf.removeServiceStub(mServiceStub);
            mCamera.getDevComponentStateContainer().setContext(null);
            mAudioPlayer.AudioPlayStop();
            mVideo.stop();
            NativeCaller.StopP2PLivestream(strDID);
        }
        super.onDestroy();
    }

    /**
     * Index 0, 1 or 2 selects PTZ, image or night; the matching segment is selected and its panel
     * shown, while the other two are deselected and set to GONE.
     */
    private void showPanel(int index) {
        for (int i = 0; i < mPanelIds.length; i++) {
            findViewById(mSegmentIds[i]).setSelected(i == index);
            findViewById(mPanelIds[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reply ids are the request's command plus an offset. A +1 reply carries the current settings.
     * A +3 reply triggers a fresh get of command msgId - 3: for example, Cmds.NIGHT + 3
     * re-requests Cmds.NIGHT, and that request's +1 reply then updates the night panel. Other ids
     * are ignored, and a malformed JSON body is only logged.
     */
    private void onReply(int msgId, String json) {
        try {
            if (msgId == Cmds.IMAGE + 1) {
                // Expects {"Image":{...}}; the parsed values feed both the sliders and the flip
                // toggles.
                mImage.parseJSON(new JSONObject(json).getJSONObject("Image"));
                applyImage();
            } else if (msgId == Cmds.NIGHT + 1) {
                mNightPanel.setNightMode(new JSONObject(json).getJSONObject("Night").getInt("Mode"));
            } else if (msgId == Cmds.IMAGE + 3 || msgId == Cmds.NIGHT + 3) {
                Cmds.getConfig(mServiceStub, strDID, msgId - 3);
            } else if (msgId == Cmds.COMPONENTS + 1) {
                showComponents();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The image panel is built off the main thread; its bars take the camera's values once it is there. */
    private void applyImage() {
        // The saturation bar serves as the sign that the panel's views exist. Until it appears,
        // the method re-posts itself every 100 ms, and only then copies mImage into the panel.
        if (mImagePanel.findViewById(R.id.saturation_seekbar) == null) {
            mImagePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImage();
                }
            }, 100);
        } else {
            mImagePanel.setImageParam(mImage);
        }
    }

    /** A row per component; lights and indicators get a switch, a multiplexer a channel button. */
    private void showComponents() {
        // Rebuilt from scratch on each call: once from onCreate and again on each Cmds.COMPONENTS
        // + 1 reply.
        LinearLayout rows = findViewById(R.id.component_rows);
        rows.removeAllViews();
        final DevComponentStateContainer components = mCamera.getDevComponentStateContainer();
        // Cleared so that each rebuild makes at most one indicator switch, for the first indicator
        // met, and adds it after all the rows.
        components.lightbtn = null;
        // Walks a copy of the list, so structural changes to mDevComponentList during initUI
        // cannot throw ConcurrentModificationException here.
        for (final DevComponentBase dc : new ArrayList<DevComponentBase>(components.mDevComponentList)) {
            if (dc instanceof DevComponentStateContainer.IndicatorInfo && components.lightbtn == null) {
                // the switch for all of the camera's indicator lights
                components.lightbtn = new Button(this);
                components.lightbtn.setText("Indicators");
                components.lightbtn.setTag("IndicaEnable");
                components.lightbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the container's one indicator flag, which covers all indicators at
                        // once.
                        components.IndicaEnable(!components.IndicaEnable);
                    }
                });
            }
            View row = dc.initUI(this);
            if (row != null) {
                rows.addView(row);
            }
            // Lights and multiplexers each get a button titled and tagged with the component's
            // name, followed by a white state label.
            if (dc instanceof DevComponentStateContainer.LightInfo || dc instanceof DevComponentStateContainer.MUXInfo) {
                final Button control = new Button(this);
                TextView state = new TextView(this);
                state.setTextColor(Color.WHITE);
                control.setText(dc.name);
                control.setTag(dc.name);
                rows.addView(control);
                if (dc instanceof DevComponentStateContainer.LightInfo) {
                    ((DevComponentStateContainer.LightInfo) dc).setLightbtn(control);
                    ((DevComponentStateContainer.LightInfo) dc).tv = state;
                    control.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((DevComponentStateContainer.LightInfo) dc).operate(components.IndicaEnable);
                        }
                    });
                } else {
                    ((DevComponentStateContainer.MUXInfo) dc).setCtrlUI(control, state);
                    control.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DevComponentStateContainer.MUXInfo mux = (DevComponentStateContainer.MUXInfo) dc;
                            // Steps to the next channel and wraps: with state_num 3 and index 2 it
                            // sends (2 + 1) % 3 = 0. A state_num of 0 sends 0, which avoids a
                            // division by zero.
                            mux.operate(mux.state_num == 0 ? 0 : (mux.index + 1) % mux.state_num);
                        }
                    });
                }
                rows.addView(state);
            }
        }
        if (components.lightbtn != null) {
            rows.addView(components.lightbtn);
        }
        // Lets the container fill the newly made buttons and labels with its current states.
        components.updateUI();
    }

    private void snapshot() {
        // Takes the picture from the decoder's key frame; if none is returned, the failure toast
        // shows and nothing is written.
        Bitmap bmp = mVideo.getBitmapFromKeyFrame(true);
        if (bmp == null) {
            Toast.makeText(this, R.string.ptz_takepic_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Date now = new Date();
        // The name is the local time to the second, an underscore, System.nanoTime() modulo 1000
        // and the camera id, which makes a clash between two shots in the same second less likely.
        File file = new File(getExternalFilesDir("/ipcam/takepic"),
                new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(now) + "_" + System.nanoTime() % 1000 + strDID + ".jpg");
        // The stream closes through try-with-resources; any exception while writing or registering
        // the file shows the failure toast instead of the success one.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Registers the picture with the service under the camera id, with its day formatted
            // as yyyy-MM-dd.
            BridgeService.mSelf.createVideoOrPic(strDID, "picture", file.getPath(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            Toast.makeText(this, R.string.ptz_takepic_ok, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.ptz_takepic_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setVideoData(String did, byte[] data, int type, int len, int width, int height, int frameType, long timestamp) {
        // Passes a fixed 1 in the type slot and frameType as the last argument; callBackH264Data
        // below passes its own type argument in that last slot instead.
        mVideo.setVideoData(did, data, 1, len, width, height, frameType);
    }

    @Override
    public void callBackH264Data(String did, byte[] data, int type, int len, int width, int height, long time) {
        mVideo.setVideoData(did, data, 1, len, width, height, type);
    }

    @Override
    public void setAudioData(byte[] pcm, int len, int codec) {
        // Frames are dropped while sound is off, so the buffer only grows while the player is
        // draining it.
        if (mAudioPlayer.isAudioPlaying()) {
            CustomBufferData data = new CustomBufferData();
            data.head = new CustomBufferHead();
            data.head.length = len;
            data.type = codec;
            data.data = pcm;
            mAudioBuffer.addData(data);
        }
    }

    @Override
    public void willStartPTZ(boolean tag, int direct) {
        // Forwards the press flag and direction to the camera unchanged.
        Cmds.ptzControl(mServiceStub, strDID, tag, direct);
    }

    @Override
    public void willStartPTZCruise(boolean vertical) {
        Cmds.ptzCruise(mServiceStub, strDID, vertical);
    }

    /** Digital zoom: each press enlarges the picture by half, up to 4 times. */
    @Override
    public void willStartDigitZoomin(boolean tag) {
        if (tag) {
            // Only calls with tag true change the zoom: from 3.5 a press gives min(4, 4.0) = 4,
            // and further presses stay at 4.
            zoom(Math.min(4f, mZoom + 0.5f));
        }
    }

    @Override
    public void willStartDigitZoomout(boolean tag) {
        if (tag) {
            // Steps back by 0.5 and stops at 1, the unzoomed size: from 1.5 it gives 1 and stays
            // there.
            zoom(Math.max(1f, mZoom - 0.5f));
        }
    }

    private void zoom(float zoom) {
        mZoom = zoom;
        // Scales the whole video view; the decoded frames themselves are unchanged.
        mVideo.setScaleX(zoom);
        mVideo.setScaleY(zoom);
    }

    private void setImage(String key, Object value) {
        setGroup(Cmds.IMAGE, "Image", key, value);
    }

    private void setGroup(int command, String group, String key, Object value) {
        try {
            // Sends a one-key object: setImage("Brightness", 50) becomes
            // {"Image":{"Brightness":50}}. JSONObject.put only throws for a null key or a NaN or
            // infinite number, and that case is only logged.
            Cmds.setConfig(mServiceStub, strDID, command, new JSONObject().put(group, new JSONObject().put(key, value)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void willSetSaturation(int value) {
        setImage("Saturtion", value);
    }

    @Override
    public void willSetBrightness(int value) {
        setImage("Brightness", value);
    }

    @Override
    public void willSetContrast(int value) {
        setImage("Contrast", value);
    }

    @Override
    public void willSetSharp(int value) {
        setImage("Acutance", value);
    }

    @Override
    public void willRestoreImageSetting() {
        Cmds.restoreImageSetting(mServiceStub, strDID);
    }

    @Override
    public void willHFlipVideo() {
        // Sends the inverse of the last fetched flip. mImage only changes when a reply is parsed,
        // so a second tap before the re-fetch arrives sends the same value again.
        setImage("HFlip", !mImage.HFlip);
    }

    @Override
    public void willVFlipVideo() {
        setImage("VFlip", !mImage.VFlip);
    }

    @Override
    public void willSetNightMode(int mode) {
        // Sends {"Night":{"Mode":mode}}; the reply then triggers a fresh night fetch in onReply.
        setGroup(Cmds.NIGHT, "Night", "Mode", mode);
    }
}

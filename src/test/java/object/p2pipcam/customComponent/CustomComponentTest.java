/*
 * Builds each live-view widget inside a bare Robolectric activity and registers a callback that
 * appends a short string to calls for every event it reports. The test then waits for the widget's
 * content to inflate, simulates touches and clicks, and compares the recorded list with the
 * expected order. JUnit creates a new instance for each test, so calls starts empty every time.
 */
package object.p2pipcam.customComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import object.p2pipcam.bean.JSONStructProtocal;

@RunWith(RobolectricTestRunner.class)
public class CustomComponentTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so widgets given to
        // setContentView belong to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The live-view widgets inflate on a worker thread; wait for their content. */
    void awaitInflated(ViewGroup view) throws InterruptedException {
        // Polls up to 500 times at 10 ms (about 5 seconds), running the main looper each round so
        // work posted from the inflating thread is applied. It then requires exactly one child,
        // the inflated layout root.
        activity.setContentView(view);
        for (int i = 0; i < 500 && view.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, view.getChildCount());
    }

    private static void touch(View v, int action) {
        // Only the action matters to these handlers; times, coordinates and meta state are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void ptzPressAndReleaseReportDirectionCruiseAndZoom() throws Exception {
        LuPTZControlView ptz = new LuPTZControlView(activity);
        ptz.setCallback(new LuPTZControlView.LuPTZControlViewCallback() {
            public void willStartPTZ(boolean tag, int direct) { calls.add("ptz " + tag + " " + direct); }
            public void willStartPTZCruise(boolean vertical) { calls.add("cruise " + vertical); }
            public void willStartDigitZoomin(boolean tag) { calls.add("in " + tag); }
            public void willStartDigitZoomout(boolean tag) { calls.add("out " + tag); }
        });
        awaitInflated(ptz);
        View left = ptz.findViewById(R.id.ptz_left_btn);
        View leftMask = ptz.findViewById(R.id.left_mask_img_view);
        // While the left button is pressed its mask shows, and a cancel hides it again.
        touch(left, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, leftMask.getVisibility());
        touch(left, MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, leftMask.getVisibility());
        touch(ptz.findViewById(R.id.ptz_down_btn), MotionEvent.ACTION_DOWN);
        touch(ptz.findViewById(R.id.zoom_in_btn), MotionEvent.ACTION_DOWN);
        touch(ptz.findViewById(R.id.zoom_out_btn), MotionEvent.ACTION_UP);
        ptz.findViewById(R.id.h_cruise_btn).performClick();
        ptz.findViewById(R.id.v_cruise_btn).performClick();
        // Trace: left down gives "ptz true 4", and the cancel is reported as a release, "ptz false
        // 4". Down pressed gives "ptz true 2". Zoom-in pressed gives "in true" and zoom-out
        // released gives "out false". The horizontal cruise click gives false and the vertical one
        // gives true.
        assertEquals(List.of("ptz true 4", "ptz false 4", "ptz true 2", "in true", "out false",
                "cruise false", "cruise true"), calls);
    }

    @Test
    public void nightModeReportsChoiceAndShowsHostMode() throws Exception {
        LuNightModeView night = new LuNightModeView(activity);
        night.setNightMode(LuNightModeView.LuNightMode_color); // before inflation: kept for later
        night.setCallback(mode -> calls.add("mode " + mode));
        awaitInflated(night);
        // The colour mode set before inflation is shown as selected once the buttons exist.
        assertTrue(night.findViewById(R.id.color_mode_btn).isSelected());
        assertFalse(night.findViewById(R.id.auto_mode_btn).isSelected());
        night.findViewById(R.id.infrared_mode_btn).performClick();
        night.findViewById(R.id.auto_mode_btn).performClick();
        // Infrared reports 1 and auto reports 3.
        assertEquals(List.of("mode 1", "mode 3"), calls);
        assertTrue("a click only reports", night.findViewById(R.id.color_mode_btn).isSelected());
    }

    @Test
    public void imageSettingReportsReleasedValuesAndButtons() throws Exception {
        LuImageSettingView view = new LuImageSettingView(activity);
        view.setCallback(new LuImageSettingView.LuImageSettingViewCallback() {
            public void willSetSaturation(int v) { calls.add("sat " + v); }
            public void willSetBrightness(int v) { calls.add("bright " + v); }
            public void willSetContrast(int v) { calls.add("contrast " + v); }
            public void willSetSharp(int v) { calls.add("sharp " + v); }
            public void willRestoreImageSetting() { calls.add("restore"); }
            public void willHFlipVideo() { calls.add("hflip"); }
            public void willVFlipVideo() { calls.add("vflip"); }
        });
        awaitInflated(view);
        // The config type is an inner class, so it needs an enclosing JSONStructProtocal instance;
        // Acutance is the value the sharpness bar shows.
        JSONStructProtocal.IPCNetCamColorCfg_st cfg = new JSONStructProtocal().new IPCNetCamColorCfg_st();
        cfg.Saturtion = 10;
        cfg.Brightness = 20;
        cfg.Contrast = 30;
        cfg.Acutance = 40;
        view.setImageParam(cfg);
        ShadowLooper.idleMainLooper(); // bars built off the main thread post their text refresh
        assertEquals("30", ((TextView) view.findViewById(R.id.contrast_value_textview)).getText().toString());
        // setProgress alone triggers no report, so each bar's stop-tracking handler is invoked by
        // hand. Each bar moves 5 up from the value set above (10, 20, 30, 40 become 15, 25, 35,
        // 45).
        for (int id : new int[] {R.id.saturation_seekbar, R.id.bright_seekbar, R.id.contrast_seekbar, R.id.sharp_seekbar}) {
            SeekBar bar = view.findViewById(id);
            bar.setProgress(bar.getProgress() + 5);
            Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        }
        view.findViewById(R.id.resetdefault_btn).performClick();
        view.findViewById(R.id.h_flip_layout).performClick();
        view.findViewById(R.id.v_flip_layout).performClick();
        assertEquals(List.of("sat 15", "bright 25", "contrast 35", "sharp 45", "restore", "hflip", "vflip"), calls);
    }

    @Test
    public void liveviewSegmentShowsSelectionKeptBeforeAndAfter() {
        // This widget needs no awaitInflated: its bottom line exists right after construction.
        LuLiveviewSegmentBtn btn = new LuLiveviewSegmentBtn(activity);
        View line = btn.findViewById(R.id.bottom_line_imageview);
        assertEquals(View.GONE, line.getVisibility());
        btn.setSelected(true);
        assertTrue(btn.isSelected());
        assertEquals(View.VISIBLE, line.getVisibility());
        btn.setTitleText("Live");
        assertEquals("Live", ((TextView) btn.findViewById(R.id.title_textview)).getText().toString());
    }
}

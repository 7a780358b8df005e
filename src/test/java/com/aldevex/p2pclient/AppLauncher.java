/*
 * Boots the app's launcher activity in Robolectric on a 360x640 dp xhdpi screen with native
 * graphics, prints the visible texts and saves a PNG screenshot. It starts the cloud server and
 * the loopback Wi-Fi from AppTestSupport, resolves the MAIN/LAUNCHER activity and builds it, then
 * idles the main looper before reading the view tree. printTexts walks the decor view, and any
 * dialog still showing; the decor view is then drawn into a bitmap and written through ImageIO to
 * the path in the app.screenshot property, or target/screenshot.png.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Not a *Test: surefire skips it; RunApp runs it. The cloud stand-in serves the app's server names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // startCloud points the http proxy properties at the new server, so the app's HTTP
        // requests reach it.
        System.out.println("Cloud stand-in on 127.0.0.1:" + AppTestSupport.startCloud().port());
        Context ctx = RuntimeEnvironment.getApplication();
        AppTestSupport.loopbackNetwork(ctx);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // The class is taken from the manifest's launcher entry and loaded by name, so whichever
        // activity is declared there is the one started.
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        main.setClassName(ctx, ri.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Two seconds of main looper time let posted start-up work and any dialog settle before
        // views are read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        System.out.println("Launched " + cls.getName() + " window " + root.getWidth() + "x" + root.getHeight());
        printTexts(root, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), 1);
        }

        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // getPixels returns row-major ARGB ints with stride w, the same layout setRGB expects for
        // TYPE_INT_ARGB, so no conversion is needed.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        File out = new File(System.getProperty("app.screenshot", "target/screenshot.png"));
        out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        System.out.println("Screenshot " + out.getAbsolutePath());
    }

    /**
     * Depth-first; a view that is not shown is skipped with its whole subtree, an empty EditText
     * prints its hint, and each level indents by two spaces.
     */
    private static void printTexts(View v, int depth) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            if (text.isEmpty() && v instanceof EditText && tv.getHint() != null) text = "hint: " + tv.getHint();
            if (!text.isEmpty()) System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), depth + 1);
        }
    }
}

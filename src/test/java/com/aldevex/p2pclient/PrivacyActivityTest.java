/*
 * Checks by title text and by the URL its WebView last loaded that PrivacyActivity shows the user
 * agreement for type 1 and the privacy policy with no type. It also checks that the back button
 * finishes the screen.
 */
package com.aldevex.p2pclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * Calls AppTestSupport.start statically, since this class does not extend AppTestSupport.
     */
    private static PrivacyActivity open(Intent intent) {
        return AppTestSupport.start(PrivacyActivity.class, intent);
    }

    @Test
    public void agreementAndPolicyPagesByType() {
        PrivacyActivity service = open(new Intent().putExtra("type", 1));
        assertEquals(service.getString(R.string.lu_privacy_dialog_key_service), AppTestSupport.text(service, R.id.tv_camera_setting));
        WebView web = service.findViewById(R.id.privacy_webview);
        assertEquals("http://www.camvendor.example/policy/user_agreement_en.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // An intent with no type extra falls back to the privacy policy page.
        PrivacyActivity privacy = open(new Intent());
        assertEquals(privacy.getString(R.string.lu_privacy_dialog_key_privacy), AppTestSupport.text(privacy, R.id.tv_camera_setting));
        web = privacy.findViewById(R.id.privacy_webview);
        assertEquals("http://www.camvendor.example/policy/privacy_policy_en.html", Shadows.shadowOf(web).getLastLoadedUrl());
        privacy.findViewById(R.id.back_btn).performClick();
        // isFinishing is true once the back button has called finish.
        assertEquals(true, privacy.isFinishing());
    }
}

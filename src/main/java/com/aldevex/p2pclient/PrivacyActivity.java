/*
 * Shows either the privacy policy or the user agreement in an embedded WebView, chosen by the
 * "type" intent extra. A "zh" system language gets the Chinese page and any other language gets
 * the English one. onCreate paints a colored strip behind the translucent status bar and inflates
 * the layout. initView then wires the back button and the WebView callbacks before it loads the
 * page.
 */
package com.aldevex.p2pclient;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import object.p2pipcam.utils.LuUtil;

public class PrivacyActivity extends BaseActivity {

    /**
     * Values for the "type" extra. A missing extra is treated as privacy.
     */
    public static final int LuPrivacyActivityType_service = 1;
    public static final int LuPrivacyActivityType_privacy = 2;

    private WebView mWebview = null;
    private Context mContext = null;
    private final String TAG = "PrivacyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // With the translucent flag set, content can draw under the status bar. This view has the
        // status bar's height and the color_top_bg color, and it fills that strip so the bar shows
        // the top color.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LuUtil.getStatusBarHeight(this));
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        decorView.addView(statusBarView);

        setContentView(R.layout.activity_privacy);

        initView();
    }

    private void initView()
    {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebview = (WebView) findViewById(R.id.privacy_webview);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                PrivacyActivity.this.setTitle(title);
            }
        });

        // Any value other than 1 or 2 loads no page and leaves the layout's own title text in
        // place.
        int type = getIntent().getIntExtra("type", LuPrivacyActivityType_privacy);
        if (type == LuPrivacyActivityType_privacy) {
            TextView tv_setting_title = (TextView) findViewById(R.id.tv_camera_setting);
            tv_setting_title.setText(getString(R.string.lu_privacy_dialog_key_privacy));

            // getLanguage returns only the lowercase language code. Both a zh-TW and a zh-CN
            // locale give "zh" and get the Chinese page, while "fr" gets the English one.
            String strCurrentLanguage = Locale.getDefault().getLanguage();
            Log.d(TAG, "language is " + strCurrentLanguage);
            if(strCurrentLanguage.equals("zh"))
                mWebview.loadUrl("http://www.camvendor.example/policy/privacy_policy_cn.html");
            else
                mWebview.loadUrl("http://www.camvendor.example/policy/privacy_policy_en.html");

        }
        else if (type == LuPrivacyActivityType_service) {
            TextView tv_setting_title = (TextView) findViewById(R.id.tv_camera_setting);
            tv_setting_title.setText(getString(R.string.lu_privacy_dialog_key_service));

            String strCurrentLanguage = Locale.getDefault().getLanguage();
            Log.d(TAG, "language is " + strCurrentLanguage);
            if(strCurrentLanguage.equals("zh"))
                mWebview.loadUrl("http://www.camvendor.example/policy/user_agreement_cn.html");
            else
                mWebview.loadUrl("http://www.camvendor.example/policy/user_agreement_en.html");
        }
    }
}

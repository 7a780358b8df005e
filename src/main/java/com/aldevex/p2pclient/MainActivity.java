/*
 * Hosts four tab pages in one container and routes camera pushes and snapshots to them. onCreate
 * publishes the instance through mSelf, builds every page object once, wires each tab id to
 * onClick and shows the device page. Only then does it raise g_didInitMainActivity, which
 * onDestroy lowers again. showPage is the single switch between pages. onMessage, getSnapshot and
 * doLogout are the entry points that other code reaches through mSelf.
 */
package com.aldevex.p2pclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.aldevex.p2pclient.LocalAlbum.LuLocalAlbumFragment;

import object.p2pipcam.bean.CameraParamsBean;

import org.json.JSONObject;

/**
 * The main screen after login: a tab bar over the device list and the other pages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static MainActivity mSelf;
    public static boolean g_didInitMainActivity = false;

    /**
     * Tab ids in the same order as mPages, so a tab's index here is the page index that showPage
     * receives.
     */
    private final int[] mTabIds = {R.id.tab_device, R.id.tab_notice, R.id.tab_album, R.id.tab_more};
    private Fragment[] mPages;
    private DeviceFragmentPage mDevicePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mSelf = this;
        BridgeService.mSelf.MainActivityInitNativeCaller(this);

        mDevicePage = new DeviceFragmentPage();
        mPages = new Fragment[]{mDevicePage, new NoticeFragmentPage(), new LuLocalAlbumFragment(), new MoreFragment()};
        for (int id : mTabIds) {
            findViewById(id).setOnClickListener(this);
        }
        showPage(0);
        g_didInitMainActivity = true;

        // A "devid" extra in the launching intent opens that camera's live view right away, the
        // same way a push does.
        String devid = getIntent().getStringExtra("devid");
        if (devid != null) {
            onMessage(devid, null);
        }
    }

    @Override
    protected void onDestroy() {
        g_didInitMainActivity = false;
        BridgeService.mSelf.unbindSetNull("MainActivity");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                showPage(i);
            }
        }
    }

    /** A page is created the first time its tab is shown. */
    private void showPage(int index) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mPages.length; i++) {
            // A page is added on its first showing and is only shown or hidden after that, so its
            // views and state survive tab switches. Pages never shown are left out of the
            // transaction.
            if (i == index && !mPages[i].isAdded()) {
                ft.add(R.id.main_container, mPages[i]);
            } else if (i == index) {
                ft.show(mPages[i]);
            } else if (mPages[i].isAdded()) {
                ft.hide(mPages[i]);
            }
            findViewById(mTabIds[i]).setSelected(i == index);
        }
        // commitNow runs the transaction at once, so isAdded is already true when the next
        // showPage call checks it.
        ft.commitNow();
    }

    public void showDeviceList() {
        showPage(0);
    }

    /** A push for camera did: its live view. */
    public void onMessage(String did, JSONObject msg) {
        showDeviceList();
        CameraParamsBean cpb = BridgeService.mSelf.getCamera(did);
        // An unknown did only switches to the device tab and starts no live view.
        if (cpb != null) {
            startActivity(new Intent(this, LiveStreamActivity.class).putExtra("cameraid", did).putExtra("camera_name", cpb.name));
        }
    }

    /** Shows the camera's last kept snapshot until the new one arrives. */
    public void getSnapshot(String did) {
        Bitmap bmp = BridgeService.mSelf.getFristPic(did);
        // Nothing is drawn when no picture is kept for did.
        if (bmp != null) {
            mDevicePage.showSnapshot(did, bmp);
        }
    }

    /** Logs out of the cloud account and returns to the login screen. */
    public void doLogout() {
        BridgeService.mSelf.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP drops the activities stacked above an existing login screen, and finish closes
        // this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

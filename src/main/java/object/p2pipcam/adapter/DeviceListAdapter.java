/*
 * Backs a list of cameras with one row per device: snapshot images, the device name and status,
 * and a row of action buttons. Devices enter through addCamera, which skips ids already present,
 * and are held as CameraListItem entries in mCamListItems. getView inflates a one-image or
 * four-image row layout depending on how many video inputs the device reports, keeps the row's
 * views in a CameraViewItem tag, and rebinds them through updateCameraListItemUI. Button taps
 * carry the row position as a view tag and are forwarded to the DeviceFragmentPage, except the QR
 * button, which opens a dialog that draws, shares or copies the device id. Several list methods
 * lock on the adapter itself.
 */
package object.p2pipcam.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.p2pclient.BridgeService;
import com.aldevex.p2pclient.DeviceFragmentPage;
import com.aldevex.p2pclient.LuDeviceStateCenter;
import com.aldevex.p2pclient.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.HorizontalListView;
import object.p2pipcam.utils.LuUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 摄像机列表适配器
public class DeviceListAdapter extends BaseAdapter {

    private static final String TAG = "DeviceListAdapter";

    /**
     * Opaque ARGB colours used by createQRCode: set modules are painted BLACK and clear modules
     * WHITE.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Opened in getFristPic to look up the stored first picture of a device.
     */
    private DatabaseUtil dbUtil;

    private LayoutInflater listContainer = null;
    private Context context = null;

    /**
     * Rows in display order; an index here is the position the list view passes to getView and the
     * value stored as groupPos. Other code can read this list directly because it is public.
     */
    public ArrayList<CameraListItem> mCamListItems = new ArrayList<CameraListItem>();

    /**
     * Receives every row action except the QR dialog, and supplies the current orientation read by
     * getItemContent.
     */
    private DeviceFragmentPage devFrgPage;

    /**
     * Starts with an empty list; the layout inflater and the database helper both come from the
     * given context.
     */
    public DeviceListAdapter(Context context, DeviceFragmentPage fragmentPage) {
        devFrgPage = fragmentPage;
        this.context = context;
        listContainer = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbUtil = new DatabaseUtil(this.context);
        mCamListItems.clear();
    }

    // add camera
    public boolean addCamera(CameraParamsBean cpb) {
        Log.d("DeviceFragmentPage", "...............addCamera...." + cpb.did);

        // An id already in the list makes the call return false without adding anything, so each
        // did appears at most once.
        if (!CheckCameraInfo(cpb.did))
            return false;

        CameraListItem mCameraListItem = new CameraListItem();

        // 初始化时，设置图片数量
        if (mCameraListItem.snapshoot == null) {
            // A fresh CameraListItem still has a null cpb here, because cpb is assigned only
            // further down, so this test falls through and the array gets four slots.
            if (mCameraListItem.cpb != null
                    && mCameraListItem.cpb.mVideoInputInfo != null) {
                mCameraListItem.snapshoot = new Drawable[mCameraListItem.cpb.mVideoInputInfo.length];
            } else {
                mCameraListItem.snapshoot = new Drawable[4];
            }
        }
        // 去掉默认的图片
        mCameraListItem.snapshoot[0] = null;

        mCameraListItem.cpb = cpb;
        mCameraListItem.mSelected = false;

        // 从数据库加载照片到截图
        Drawable drawable = getFristPic(mCameraListItem.cpb.did);
        if (drawable != null) {
            if (mCameraListItem.snapshoot == null) {
                mCameraListItem.snapshoot = new Drawable[4];
            }
            mCameraListItem.snapshoot[0] = drawable;
        }

        // Appended under the adapter lock, the same lock CheckCameraInfo and getView take.
        synchronized (this) {
            mCamListItems.add(mCameraListItem);
        }

        return true;
    }

    // 设置点击事件
    public void initListener(View convertView) {
        // Wires click handlers once for each newly inflated row; getView sets the holder as the
        // tag before calling this. Each handler reads the row position from the clicked view's own
        // tag at click time instead of capturing it, so a recycled row reports the position it
        // currently shows; updateCameraListItemUI refreshes those tags on every bind.
        final CameraViewItem cvi = (CameraViewItem) convertView.getTag();
        if(cvi==null){
            Log.d(TAG,"updateCameraListItemUI cvi = " + cvi);
            return;
        }
        Log.d(TAG,"initListener cvi = " + cvi);
        // 设置
        cvi.imgBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "setting clicked..." + v.getTag());
                // The tag is the Integer groupPos set in updateCameraListItemUI; the unboxing cast
                // requires that tag to be set before any tap.
                int position = (Integer) v.getTag();
                devFrgPage.showSettingPage(position);
            }
        });
        // 回放
        cvi.playback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "playback clicked..." + v.getTag());
                int position = (Integer) v.getTag();
                devFrgPage.showPlaybackPage(position);
            }
        });
        // 云录像
        cvi.cloudfile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "cloud clicked..." + v.getTag());
                int position = (Integer) v.getTag();
                devFrgPage.showCloudPage(position);
            }
        });
        // 消息
        cvi.message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "message clicked..." + v.getTag());
                int position = (Integer) v.getTag();
                devFrgPage.showOneKeyAlarmPage(position);
            }
        });
        // 播放视频图标
        cvi.play_video_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "play video clicked " + v.getTag());

                int position = (Integer) v.getTag();

                devFrgPage.willPlayDeviceVideo(position);
            }
        });

        // 设置长按事件
        cvi.play_video_iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "play video long clicked " + v.getTag());
                // 长按弹出窗口
                int position = (Integer) v.getTag();
                // Returning true consumes the long press, so no click is delivered after it.
                devFrgPage.showSettingPopWindow(position);
                return true;
            }
        });
        // 设备状态
        cvi.devStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "play video clicked " + v.getTag());
                int position = (Integer) v.getTag();
                devFrgPage.willPlayDeviceVideo(position);
            }
        });
        cvi.devStatus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "play video long clicked " + v.getTag());
                int position = (Integer) v.getTag();
                devFrgPage.showSettingPopWindow(position);
                return true;
            }
        });
        // 二维码
        cvi.qrcode_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                showQrcodeAction(position);
            }
        });
    }


    // 更新UI
    public void updateCameraListItemUI(View convertView) {

        // Binds the holder to its item's data; getView must set cvi.mCameraListItem first, because
        // the device bean is reached through it.
        final CameraViewItem cvi = (CameraViewItem) convertView.getTag(); //从view中取出holder
        final CameraListItem ci = cvi.mCameraListItem;
        final CameraParamsBean cpb = ci.cpb;

        if(cvi==null||cpb==null){
            Log.d(TAG,"updateCameraListItemUI cvi = " + cvi+ " cpb = " + cpb);
            return;
        }

        // Position tags read by the listeners from initListener. They are reset on every bind
        // because a recycled view may now show a different row.
        cvi.imgBtnSetting.setTag(ci.groupPos);
        cvi.playback_btn.setTag(ci.groupPos);
        cvi.cloudfile_btn.setTag(ci.groupPos);
        cvi.message_btn.setTag(ci.groupPos);
        cvi.play_video_iv.setTag(ci.groupPos);
        cvi.devStatus.setTag(ci.groupPos);

        // 2维码
        cvi.qrcode_btn.setTag(ci.groupPos);

        // 更新设备图片快照
        for (int i = 0; i < cvi.imgSnapShot.length; i++) {
            if (ci.snapshoot[i] != null) {
                cvi.imgSnapShot[i]
                        .setImageDrawable(ci.snapshoot[i]);
            } else {
                cvi.imgSnapShot[i]
                        .setImageResource(R.drawable.new_header_icon);
            }
        }

        // 更新设备名称
        cvi.devName.setText(cpb.name);

        // 更新设备状态
        String sStatus = LuDeviceStateCenter.getInstance().errorForDevid(cpb.did);
        cvi.devStatus.setText(sStatus);
        // 根据参数显示
        if (cpb.getStatus() == LuDeviceStateCenter.STATE_ONLINE) {
            cvi.play_video_iv.setVisibility(View.VISIBLE);
            cvi.devStatus.setVisibility(View.GONE);

            boolean alarmed = false;
            // 更新按钮
            if (cpb.mMotionAlarmJson != null) {
                try {
                    JSONObject alarm = cpb.mMotionAlarmJson.getJSONObject("Alarm");
                    alarmed = alarm.getBoolean("Enable");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (alarmed) {
                cvi.messageBtnTextView.setText(R.string.device_list_alarmed);
            } else {
                cvi.messageBtnTextView.setText(R.string.device_list_not_alarm);
            }

        } else {
            cvi.play_video_iv.setVisibility(View.GONE);
            cvi.devStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null without touching the database when read permission is missing. Otherwise it
     * decodes the file path from the first row of queryFirstpic for the id; no row, or a file that
     * does not decode, gives the default header icon instead.
     */
    public Drawable getFristPic(String mDid) {
        Bitmap mBitmap = null;
        // 读取权限
        if (LuUtil.lacksPermission(context, "android.permission.READ_EXTERNAL_STORAGE"))
            return null;
        dbUtil.open();
        Cursor mCursor = dbUtil.queryFirstpic(mDid);
        // Only the first row of the cursor is used.
        if (mCursor.moveToNext()) {
            String filePath = mCursor
                    .getString(mCursor.getColumnIndex("filepath"));
            mBitmap = BitmapFactory.decodeFile(filePath);
        }
        mCursor.close();
        if (mBitmap == null) {
            return context.getResources()
                    .getDrawable(R.drawable.new_header_icon);
        }
        return new BitmapDrawable(mBitmap);
    }

    // 显示二维码对话框
    private void showQrcodeAction(final int position) {
        final CameraParamsBean cpb = mCamListItems.get(position).cpb;
        final Dialog lDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        // 设置无标题
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置内容区域
        lDialog.setContentView(R.layout.qrcodedialogview);
        // 标题文本显示设备ID
        TextView dialog_title = (TextView) lDialog.findViewById(R.id.dialog_title);
        dialog_title.setText(cpb.did);
        // 二维码显示的图片
        Bitmap bitmap;
        try {
            bitmap = createQRCode(cpb.did, 200);
            ImageView img = (ImageView) lDialog.findViewById(R.id.qrcode_img);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            img.setBackgroundDrawable(bd);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }
        // 通过app分享二维码
        Button shareBtn = (Button) lDialog.findViewById(R.id.share_qrcode_btn);
        shareBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shareBtn.getPaint().setAntiAlias(true);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is looked up again by position when the button is tapped.
                final CameraParamsBean cpb_t = mCamListItems.get(position).cpb;
                // 存储图片文件
                final File file = new File(LuUtil.g_ROOT_PATH,"ipcam/uuid_qrcode");
                if (!file.exists()) {
                    file.mkdirs();
                }
                final File pic = new File(file, cpb_t.did + ".jpg");
                FileOutputStream outputStream  = null;
                try {
                    outputStream = new FileOutputStream(pic);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                Bitmap bitmap = null;
                try {
                    bitmap = createQRCode(cpb_t.did, 200);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // JPEG at quality 100; the stream is flushed and closed only when compress reports
                // success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 通知媒体库扫描，使文件可见
                Uri uri = Uri.fromFile(pic);
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                imageUris.add(uri);
                // 分享
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("image/*");
                // The action is switched to ACTION_SEND_MULTIPLE, so EXTRA_STREAM is sent as an
                // ArrayList of Uris, here holding one entry.
                it.setAction(Intent.ACTION_SEND_MULTIPLE);
                it.setType("image/*");
                // The extra's key is the str_share resource text and its value is the str_choose
                // text.
                it.putExtra(context.getResources().getString(R.string.str_share),
                                context.getResources().getString(R.string.str_choose));
                it.putExtra(Intent.EXTRA_STREAM, imageUris);
                // the file:// Uri leaves the app, so the VM policy must not forbid it (as in LuUtil)
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                context.startActivity(it);
            }
        });
        Button copyBtn = (Button) lDialog.findViewById(R.id.copy_id_btn);
        copyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyBtn.getPaint().setAntiAlias(true);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CameraParamsBean cpb_t = mCamListItems.get(position).cpb;
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the device id with surrounding whitespace trimmed, then confirms with a
                // short toast.
                cmb.setText(cpb_t.did.trim());
                Toast.makeText(context, context.getResources().getString(R.string.str_copy_done), Toast.LENGTH_SHORT).show();
            }
        });
        // 设置按钮响应事件
        Button okButton = (Button) lDialog.findViewById(R.id.ok);
        okButton.setText(R.string.str_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog is left to this button; share and copy keep it open.
                lDialog.dismiss();
            }
        });
        lDialog.show();
    }

    /**
     * Indexes the list directly with no bounds check, so an out-of-range position throws
     * IndexOutOfBoundsException after the size is logged.
     */
    public CameraListItem getItemCamera(int groupPos){
        Log.d(TAG,"mCamListItems size:" + mCamListItems.size()+" position:" + groupPos);
        return mCamListItems.get(groupPos);
    }

    /**
     * Returns true when no listed item has a cpb.did equal to did, which lets addCamera go ahead.
     */
    private boolean CheckCameraInfo(final String did) {
        synchronized (this) {
            for (CameraListItem item : mCamListItems) {
                if (item.cpb.did.equals(did))
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a position at or past the end. In portrait or landscape it returns the item
     * at position; any other orientation value yields null.
     */
    public CameraListItem getItemContent(int position) {
        synchronized (this) {
            int all = mCamListItems.size();
            if (position >= all) {
                return null;
            } else {
                CameraListItem item = null;

                if (devFrgPage.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    item = mCamListItems.get(position);

                } else if (devFrgPage.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    item = mCamListItems.get(position);

                }
                return item;
            }
        }
    }

    /**
     * Removes the first item whose did matches and asks the list to redraw. It returns straight
     * after the removal, so the for-each iterator is never advanced over the changed list; false
     * means no match.
     */
    public boolean delCamera(final String did) {
        synchronized (this) {
            for (CameraListItem item : mCamListItems) {
                if (did.equals(item.cpb.did)) {
                    mCamListItems.remove(item);
                    this.notifyDataSetChanged();
                    Log.e("delCamera", "Call delCamera");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Replaces the slot 0 snapshot of the matching device, first creating an array sized to its
     * video inputs (or one slot) if none exists. It does not notify the list, so the new image
     * appears only when the row is next bound.
     */
    public boolean UpdateCameraImage(String did, Drawable drawable) {

        synchronized (this) {
            for (CameraListItem item : mCamListItems) {
                if (did.equals(item.cpb.did)) {
                    if (item.snapshoot == null) {
                        if (item.cpb.mVideoInputInfo != null) {
                            item.snapshoot = new Drawable[item.cpb.mVideoInputInfo.length];
                        } else
                            item.snapshoot = new Drawable[1];
                    }
                    item.snapshoot[0] = drawable;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Empties the list without taking the adapter lock or calling notifyDataSetChanged.
     */
    public void restoreDeviceList() {
        mCamListItems.clear();
    }

    @Override
    public int getCount() {
        if (mCamListItems == null)
            return 0;
        return mCamListItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (mCamListItems == null)
            return null;
        return mCamListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier camera is deleted.
        return position;
    }

    @Override
    public View getView(int groupPos, View convertView, ViewGroup parent) {
        Log.d("DeviceFragmentPage", "......mCamListItems = "
                + mCamListItems.size());

        CameraListItem mCameraListItem = mCamListItems.get(groupPos);

        synchronized (this) {
            if (convertView != null){
                CameraViewItem tmpcvi = (CameraViewItem) convertView.getTag();
                // A view inflated for the other layout (one image or four) is not reused.
                CameraParamsBean.VideoInputInfo[] inputs = mCameraListItem.cpb.mVideoInputInfo;
                // Compares "view has several images" with "device has several inputs". Example: a
                // recycled four-image view and a one-input device give true != false, so the view
                // is dropped and a single-image row is inflated.
                if ((tmpcvi.imgSnapShot.length > 1) != (inputs != null && inputs.length > 1)) {
                    convertView = null;
                }
            }

            CameraViewItem cvi;
            if (convertView == null) {

                cvi = new CameraViewItem();
                // Default input count, replaced once the layout is chosen.
                cvi.mVideoNum = 1;
                // The layout is picked from the row's own camera (the service's list may hold
                // the cameras in another order); without one, the single-image layout is used.
                if (mCameraListItem.cpb != null) {
                    CameraParamsBean cpb = mCameraListItem.cpb;
                    if (cpb.mVideoInputInfo != null
                            && cpb.mVideoInputInfo.length > 1) {
                        convertView = listContainer.inflate(
                                R.layout.large_preview_camera_list_item_4vi,
                                null);
                        cvi.imgSnapShot = new ImageView[4];
                        cvi.mVideoNum = cpb.mVideoInputInfo.length;
                    } else {
                        convertView = listContainer.inflate(
                                R.layout.large_preview_camera_list_item, null);
                        cvi.imgSnapShot = new ImageView[1];
                        cvi.mVideoNum = 1;
                    }
                }
                // A null cpb skips the layout choice above, so the single-image row is used.
                if (convertView == null) {
                    convertView = listContainer.inflate(
                            R.layout.large_preview_camera_list_item, null);
                }
                cvi.convertView = convertView;
                // Keeps at least one image view in the holder when no layout was picked from a
                // device.
                if (cvi.imgSnapShot == null) {
                    cvi.imgSnapShot = new ImageView[1];
                    cvi.mVideoNum = 1;
                }

                cvi.imgSnapShot[0] = (ImageView) convertView
                        .findViewById(R.id.img_snapshot);

                // Only the four-image layout has the extra snapshot ids.
                if (cvi.imgSnapShot.length > 1) {
                    cvi.imgSnapShot[1] = (ImageView) convertView
                            .findViewById(R.id.img_snapshot1);

                    cvi.imgSnapShot[2] = (ImageView) convertView
                            .findViewById(R.id.img_snapshot2);

                    cvi.imgSnapShot[3] = (ImageView) convertView
                            .findViewById(R.id.img_snapshot3);
                }

                // 播放视频
                cvi.play_video_iv = (ImageView) convertView
                        .findViewById(R.id.play_video_iv);

                // 摄像机名称控件
                cvi.devName = (TextView) convertView
                        .findViewById(R.id.camera_dev_name);
                // 摄像机状态
                cvi.devStatus = (TextView) convertView
                        .findViewById(R.id.text_p2p_status);

                // 设置
                cvi.imgBtnSetting = (LinearLayout) convertView
                        .findViewById(R.id.setting_btn_layout);

                // 回放
                cvi.playback_btn = (LinearLayout) convertView
                        .findViewById(R.id.playback_btn_layout);

                // 云文件
                cvi.cloudfile_btn = (LinearLayout) convertView
                        .findViewById(R.id.cloud_btn_layout);

                // 消息
                cvi.message_btn = (LinearLayout) convertView
                        .findViewById(R.id.message_btn_layout);

                cvi.messageBtnTextView = (TextView) convertView
                        .findViewById(R.id.message_btn_text);

                // 二维码布局控件
                cvi.qrcode_btn = (LinearLayout) convertView
                        .findViewById(R.id.qrcode_layout);

                // 测试版本 不显示
                if(BridgeService.mSelf.isTestTime()) {
                    cvi.cloudfile_btn.setVisibility(View.GONE);
                }

                convertView.setTag(cvi);
                // Listeners attach only to newly inflated views; a reused view keeps its
                // listeners, which route through the refreshed tags.
                initListener(convertView);
            } else {
                // A recycled view keeps the layout and image-view count it was inflated with,
                // which matches this device's (checked above).
                cvi = (CameraViewItem) convertView.getTag();
            }
            // Links data and holder in both directions and records the position that
            // updateCameraListItemUI copies into the button tags.
            cvi.mCameraListItem = mCameraListItem;
            mCameraListItem.mCameraViewItem = cvi;
            mCameraListItem.groupPos = groupPos;
            // mVideoNum is recomputed from the device on every bind; with the four-image layout it
            // is the real input count, which can differ from four.
            if (mCameraListItem.cpb != null) {
                if (mCameraListItem.cpb.mVideoInputInfo != null)
                    cvi.mVideoNum = mCameraListItem.cpb.mVideoInputInfo.length;
                else
                    cvi.mVideoNum = 1;
            }

            updateCameraListItemUI(convertView);
        }

        return convertView;
    }

    //创建二维码
    public static Bitmap createQRCode(String uuid, int size)
            throws WriterException {

        // Encodes uuid as a size × size QR code and paints it into an ARGB bitmap. Returns null
        // only if a charset is unsupported; UTF-8 and ISO-8859-1 are standard charsets every Java
        // platform must support.
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(
                    new String(uuid.getBytes("UTF-8"), "ISO-8859-1"),
                    BarcodeFormat.QR_CODE, size, size);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major layout: pixel (x, y) lives at y * width + x, so with width 200 the pixel
            // at x = 5, y = 2 is index 405.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }

            // setPixels copies the array with a stride of width, matching the row-major order
            // above.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 摄像机列表item
    public class CameraListItem {
        // 截图
        public Drawable[] snapshoot;

        // 设备信息
        public CameraParamsBean cpb;

        // 选择状态
        public boolean mSelected;

        /**
         * Holder of the row that last showed this item, set by getView on each bind.
         */
        public CameraViewItem mCameraViewItem;

        /**
         * Position of the last bind, used as the tag value for this row's buttons.
         */
        public int groupPos;

        public ArrayList<Map<String, Object>> mSensorList;

        public CameraListItem() {
            super();
        }
    }

    // 项列表项控件
    public class CameraViewItem {
        /**
         * Root view of the row this holder belongs to.
         */
        public View convertView;
        // 相机名称
        public TextView devName;
        // 相机状态
        public TextView devStatus;
        // 图像预览控件
        public ImageView[] imgSnapShot;
        public HorizontalListView mSensorListView;
        // 播放视频
        public ImageView play_video_iv;
        // 设置按钮
        public LinearLayout imgBtnSetting;
        // 回放按钮
        public LinearLayout playback_btn;
        // 云文件
        public LinearLayout cloudfile_btn;
        // 消息
        public LinearLayout message_btn;
        /**
         * Label inside the message button, switched between the alarmed and not-alarmed texts.
         */
        public TextView messageBtnTextView;
        // 二维码
        public LinearLayout qrcode_btn;

        // 视频输出数量
        public int mVideoNum;

        public CameraViewItem() {
            super();
        }

        /**
         * Item currently bound to this holder, set in getView before updateCameraListItemUI reads
         * it.
         */
        public CameraListItem mCameraListItem;
    }


}

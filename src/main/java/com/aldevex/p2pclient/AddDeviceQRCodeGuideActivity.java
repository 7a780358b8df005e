/*
 * Provisions a device onto Wi-Fi using the SSID and password passed in the "cameraid" and
 * "camera_pwd" extras. Without "showqrcode" it shows a hint screen, and its next button relaunches
 * this same activity with "showqrcode" true. In that mode it draws the credentials as a QR code,
 * plays them as a repeating tone sequence, and a background thread listens on UDP port 8601 for
 * the device's JSON report. An "IpOk" report stops both channels through stopSmartlink. It then
 * either broadcasts the device id to the binding screen or registers the device and opens a
 * success screen. Request code 201 results are passed back up the chain of screens.
 */
package com.aldevex.p2pclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

import object.p2pipcam.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import voice.StringEncoder;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

@SuppressLint("LongLogTag")
public class AddDeviceQRCodeGuideActivity extends BaseActivity
		implements android.view.View.OnClickListener {

	private static final String TAG = "AddDeviceQRCodeGuideActivity";

	public static final String g_smartLinkFindDeviceBroadcast = "g_smartLinkFindDeviceBroadcast";
    private int mActionMode = -1;
    boolean isShowQRCode = false;
    private boolean isPushedBindding = false;

	private ImageButton back;
	private Button next_btn;

	public static AddDeviceQRCodeGuideActivity mSelf = null;

	private SmartLinkBroadCastUdp mSmartlinkConfigThread = null;

    private static final int MSG_PLAY_AGAIN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_ap_guide);

        Intent intent = getIntent();
        mActionMode = intent.getIntExtra("add_device_action", -1);
        // finish() only schedules closing; the rest of onCreate still runs with the negative
        // action mode.
        if (mActionMode < 0)
        finish();
        isShowQRCode = intent.getBooleanExtra("showqrcode", false);
		initView();
        initListener();

		mSelf = this;

        if (isShowQRCode){
            // The UDP listener and the tone player exist only in QR mode, so stopSmartlink must
            // tolerate both being absent.
            if (mSmartlinkConfigThread == null){
                mSmartlinkConfigThread = new SmartLinkBroadCastUdp();
                mSmartlinkConfigThread.start();
            }
            // init must come first: it creates the player that setQRcodeImageAndVoiceConfig uses
            // when it starts the tones.
            init();
            setQRcodeImageAndVoiceConfig();
        }
	}

    private void initListener(){
        back.setOnClickListener(this);
        next_btn.setOnClickListener(this);
    }

	private void initView(){
        back = (ImageButton) findViewById(R.id.back);
        next_btn = (Button)findViewById(R.id.next_btn);

		// Relies on onCreate having read isShowQRCode before calling initView.
		if(isShowQRCode){
			findViewById(R.id.notice_pic).setVisibility(View.GONE);
			findViewById(R.id.title_textview).setVisibility(View.GONE);
			findViewById(R.id.detail_textview).setVisibility(View.GONE);
			findViewById(R.id.qrcode_imageview).setVisibility(View.VISIBLE);
		}else {
            ((ImageView)findViewById(R.id.notice_pic)).setImageResource(R.mipmap.qrcode_preview);
            ((TextView)findViewById(R.id.title_textview)).setText(R.string.config_net_qrcode_tip);
            ((TextView)findViewById(R.id.detail_textview)).setText(R.string.config_net_qrcode_tip_detail);
        }
	}

    private String wifi_ssid;
    private String wifi_pwd;
    private void setQRcodeImageAndVoiceConfig(){

        Intent intent = getIntent();
        wifi_ssid = intent.getStringExtra("cameraid");
        wifi_pwd = intent.getStringExtra("camera_pwd");
        // "011" followed by each value prefixed with its UTF-8 byte length as two hex digits
        String wifi_ssid_hex = Integer.toHexString(wifi_ssid.getBytes(StandardCharsets.UTF_8).length);
        // Example: SSID "Home" is 4 bytes, giving "04Home"; a 12-byte password "abcdefghijkl"
        // gives "0cabcdefghijkl", so the payload is "01104Home0cabcdefghijkl". A value of 256 or
        // more bytes would get a three-digit prefix.
        if ((wifi_ssid_hex+"").length() == 1){
            wifi_ssid_hex = "0"+wifi_ssid_hex+wifi_ssid;
        }else {
            wifi_ssid_hex = wifi_ssid_hex + wifi_ssid;
        }
        String wifi_pwd_hex = Integer.toHexString(wifi_pwd.getBytes(StandardCharsets.UTF_8).length);
        if ((wifi_pwd_hex+"").length() == 1){
            wifi_pwd_hex = "0" + wifi_pwd_hex + wifi_pwd;
        }else {
            wifi_pwd_hex = wifi_pwd_hex + wifi_pwd;
        }
        String qrcode_str = "011"+wifi_ssid_hex+wifi_pwd_hex;

        try{
            ImageView qrcodeImageView = (ImageView)findViewById(R.id.qrcode_imageview);
            Log.d(TAG, "width = "+ ScreenUtils.getScreenWidth(this));
            // The code is rendered as a square whose side is the screen width in pixels.
            Bitmap qrBitmap = createQRCode(qrcode_str, ScreenUtils.getScreenWidth(this));
            qrcodeImageView.setImageBitmap(qrBitmap);
        }catch (WriterException e){
            e.printStackTrace();
        }
        startVoiceWaveConfig();
    }

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;
    private static boolean mMirror = true;
    /**
     * Renders content as a square QR bitmap with black modules on white. Returns null if UTF-8 is
     * unsupported, and passes WriterException on to the caller.
     */
    public static Bitmap createQRCode(String content, int width) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //----生成二维码
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 character. ZXing's default Latin-1 encoding
            // then writes the original UTF-8 bytes into the code unchanged.
            BitMatrix matrix = new MultiFormatWriter().encode(new String(content.getBytes("UTF-8"), ("ISO-8859-1"))
                    ,BarcodeFormat.QR_CODE, width, width);
            // The size is read back from the matrix, and the pixel array and bitmap are sized from
            // it rather than from the requested width.
            int realWidth = matrix.getWidth();
            int realHeight = matrix.getHeight();
            int[] pixels = new int[realWidth * realHeight];
            //----重新设置像素点黑白区域
            for (int y = 0; y < realHeight; y++) {
                for (int x = 0; x < realWidth; x++) {
                    int color = WHITE;// 白色背景
                    if (matrix.get(x, y)) {
                        color = BLACK;// 黑色区域
                    }
                    // With mMirror set, module (x, y) is stored at (width-1-x, height-1-y),
                    // turning the image by 180 degrees. Example: in a 4x4 matrix, module (0, 0)
                    // lands at index 15 and (3, 0) at index 12.
                    if (mMirror) {
                        pixels[(realHeight - y - 1) * realWidth + realWidth - x - 1] = color;// 保存区域色值
                    } else {
                        pixels[y * realWidth + x] = color;// 保存区域色值
                    }
                }
            }
            //----生成图片
            Bitmap bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, realWidth, 0, 0, realWidth, realHeight);
            return bitmap;
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return null;
    }

	@Override
	public void onClick(View view) {

		int id = view.getId();
        // Back tears down the listener and tones before closing. Next in QR mode sets
        // isPushedBindding, so a later "IpOk" report is broadcast to the binding screen instead of
        // opening the success screen here.
        if (id == R.id.back) {

			stopSmartlink();
			finish();

        } else if (id == R.id.next_btn) {

            if(isShowQRCode){
                isPushedBindding = true;
                Intent intent = new Intent(m_context, AddDeviceBindingActivity.class);
                intent.putExtra("add_device_action", mActionMode);
                intent.putExtra("cameraid", getIntent().getStringExtra("cameraid"));
                intent.putExtra("camera_pwd", getIntent().getStringExtra("camera_pwd"));
                startActivityForResult(intent, 201);
            }else {
                Intent intent = new Intent(this, AddDeviceQRCodeGuideActivity.class);
                intent.putExtra("add_device_action", mActionMode);
                intent.putExtra("cameraid", getIntent().getStringExtra("cameraid"));
                intent.putExtra("camera_pwd", getIntent().getStringExtra("camera_pwd"));
                intent.putExtra("showqrcode", true);
                startActivityForResult(intent, 201);
            }
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any result for request 201 is forwarded with the same code, whatever its resultCode, and
		// this screen closes. A result therefore unwinds through both guide instances.
		if (requestCode == 201) {
			setResult(201, data);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// stopSmartlink can run several times, from back, destroy and the UDP thread. It nulls the
		// thread and checks mVoiceWaveConfig, so repeated calls do nothing.
		stopSmartlink();
		super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		stopSmartlink();
		super.onBackPressed();
	}

    /**
     * Closing the socket first makes the thread's blocked receive() throw. The loop then sees
     * mStarting false and exits. This is also called from the UDP thread itself on success.
     */
    public void stopSmartlink(){

        Log.d(TAG, "will stopSmartlink");

        if(mSmartlinkConfigThread != null) {
            mSmartlinkConfigThread.closesocket();
            mSmartlinkConfigThread.interrupt();
            mSmartlinkConfigThread = null;
        }

        Log.d(TAG, "will stopSmartlink 22222");

        stopVoiceWaveConfig();

        Log.d(TAG, "will stopSmartlink 33333");
    }

	/*
		Udp server for smartlink from device
	 */
    public class SmartLinkBroadCastUdp extends Thread {


        private int DEFAULT_PORT = 8601;
        private final int MAX_DATA_PACKET_LENGTH = 1024;
        private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
        private DatagramSocket udpSocket;
        public volatile boolean mStarting = false;

        private final int SET_CONFIG_WIFI_CMD = 0x0111;
        private final int SET_CONFIG_WIFI_CMD_RESP = 0x0811;
        private final int GET_CONFIG_DEVICE_INFO_CMD = 0x0112;
        private final int GET_CONFIG_DEVICE_INFO_CMD_RESP = 0x0812;
        private final int START_CODE = 0x4844;


        /**
         * The port is bound here, on the constructing thread. If binding fails, udpSocket stays
         * null and run() ends at once without looping.
         */
        public SmartLinkBroadCastUdp() {

            try {
                udpSocket = new DatagramSocket(DEFAULT_PORT);

            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        public void closesocket() {
            Log.i(TAG, "will closesocket....");
            mStarting = false;
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
        }

        @Override
        public void run() {
            Log.i(TAG, "will receive buffer...1111");

            DatagramPacket packet = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);

            Log.i(TAG, "will receive buffer...3333");

            // The loop only starts if the socket was bound.
            mStarting = udpSocket != null;

            while (mStarting) {
                Log.i(TAG, "will receive buffer...");
                try {
                    // receive() blocks until a packet arrives or the socket is closed. On any
                    // exception the loop re-checks mStarting, which closesocket has already
                    // cleared.
                    udpSocket.receive(packet);
                } catch (Exception e) {
                    Log.i(TAG, "will receive buffer...cached:" + e.getMessage());
                    continue;
                }

                Log.i(TAG, "did receive buffer...");

                if (packet.getLength() != 0) {
                    // The payload is decoded with the platform default charset, and only the
                    // received length of the shared buffer is used.
                    String jsonString = new String(buffer, 0, packet.getLength());
                    Log.e(TAG, "Recv json string:" + jsonString);

                    // Packets sent from this phone's own non-loopback addresses are skipped.
                    if (isLocalIP(packet.getAddress().getHostAddress()))
                        continue;

                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jObject != null) {
                        if (jObject.has("SmLinkReport")) {
                            try {
                                JSONObject subJObject = jObject.getJSONObject("SmLinkReport");
                                // Only a report without "IpSetting" and with Status "IpOk" acts. A
                                // missing DID or Status throws JSONException, which the catch
                                // below logs before listening goes on.
                                if (!subJObject.has("IpSetting")) {
                                    final String devid = subJObject.getString("DID");
                                    String ipsetting = subJObject.getString("Status");
                                    if (ipsetting.equals("IpOk")) {
                                        // stop udp
                                        if (!udpSocket.isClosed()) {
                                            udpSocket.close();
                                            udpSocket = null;
                                        }
                                        mStarting = false;
                                        // stop smartlink
                                        stopSmartlink();
                                        // isPushedBindding is true once the user has moved on to
                                        // the binding screen, which receives the id through this
                                        // broadcast.
                                        if (isPushedBindding) {
                                            Intent intent = new Intent();
                                            intent.setAction(g_smartLinkFindDeviceBroadcast);
                                            intent.putExtra("cameraid", devid);
                                            m_context.sendBroadcast(intent);
                                        } else {
                                            // A newly found device is registered with the default
                                            // "admin"/"admin" credentials; an already known id is
                                            // left untouched.
                                            if (BridgeService.mSelf.getCamera(devid) == null) {
                                                BridgeService.mSelf.addCamera(devid, devid, "admin", "admin");
                                            }

                                            // The success screen is started on the UI thread under
                                            // request 201, so its result flows back through
                                            // onActivityResult.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(m_context, AddDeviceFailedActivity.class);
                                                    intent.putExtra("succeed", true);
                                                    intent.putExtra("devid", devid);
                                                    startActivityForResult(intent, 201);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            Log.d(TAG, "did exit udp thread...");
            // Cleanup also covers exits triggered by closesocket, where the socket is already
            // null.
            mStarting = false;
            if (udpSocket != null && !udpSocket.isClosed()) {
                udpSocket.close();
                udpSocket = null;
            }
        }
        /**
         * Compares the sender's textual address against every non-loopback address of every local
         * interface. An enumeration failure counts as not local.
         */
        private boolean isLocalIP(String ipaddr) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress.getHostAddress().toString().contentEquals(ipaddr))
                                return true;
                        }
                    }
                }
            } catch (SocketException ex) {}
            return false;
        }
    }


	/*
		voice player
	*/
    VoicePlayer player;
    VoiceRecognizer recognizer;

    private boolean mVoiceWaveConfig = false;
    private int index = 0;
    /**
     * The handler is created on the UI thread, so replays posted from onPlayEnd run there.
     * MSG_PLAY_AGAIN only clears mVoiceWaveConfig, which ends the replay cycle.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_AGAIN:
                    mVoiceWaveConfig = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Needs player from init, otherwise this throws NullPointerException.
     */
    private void startVoiceWaveConfig(){

        Log.d(TAG, "VoiceWaveConfig ssid:"+wifi_ssid);

        mVoiceWaveConfig = true;

        player.play(DataEncoder.encodeSSIDWiFi(wifi_ssid, wifi_pwd), 1, 1000);

    }

    private void stopVoiceWaveConfig(){

        Log.d(TAG, "will stopVoiceWaveConfig");
        // Once MSG_PLAY_AGAIN has cleared the flag, the player is left alone here, because
        // playback has already finished.
        if (mVoiceWaveConfig){

            mVoiceWaveConfig = false;
            player.stop();

            handler.removeMessages(MSG_PLAY_AGAIN);

        }

        Log.d(TAG, "did stopVoiceWaveConfig");
    }

    /**
     * Sets the music stream to 70% of its maximum, truncated. For example, a maximum of 15 gives
     * (int)10.5 = 10. Flag 0 means no volume UI is shown.
     */
    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolumn * 0.7), 0);
    }

    private void init() {

        // Converts strings to UTF-8 bytes and back for the voice codec, returning null if UTF-8 is
        // unsupported.
        StringEncoder encoder = new StringEncoder(){

            @Override
            public byte[] string2Bytes(String str) {
                byte[] data = null;
                try {
                    data =  str.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public String bytes2String(byte[] data, int start, int length) {
                String str = null;
                try {
                    str = new String(data, start, length, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return str;
            }
        };

        // These setters are static, so the UTF-8 encoder applies to every DataEncoder and
        // DataDecoder user in the process.
        DataEncoder.setStringEncoder(encoder);

        DataDecoder.setStringDecoder(encoder);

        autoSetAudioVolumn();

        // 19 tones from 4000 to 6700 in steps of 150; i = 18 gives 4000 + 2700.
        int[] freqs = new int[19];
        for (int i=0; i<freqs.length; i++) {
            freqs[i] = 4000 + 150 * i;
        }

        player = new VoicePlayer();

        player.setFreqs(freqs);

        player.setListener(new VoicePlayerListener() {

            @Override
            public void onPlayStart(VoicePlayer player) {
            }

            @Override
            public void onPlayEnd(VoicePlayer player) {

                // The first play comes from startVoiceWaveConfig. Each end while index is below 20
                // schedules a replay 2.5 s later, giving 21 plays in all. After that,
                // MSG_PLAY_AGAIN clears the flag 5 s later. index is never reset within this
                // instance.
                if(mVoiceWaveConfig) {
                    if (index < 0x14) {
                        index++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The flag is checked again because stopSmartlink may have run
                                // during the 2.5 s delay.
                                if (mVoiceWaveConfig) {
                                    AddDeviceQRCodeGuideActivity.this.player.play(DataEncoder.encodeSSIDWiFi(wifi_ssid, wifi_pwd), 1, 1000);
                                }
                            }
                        }, 2500);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_PLAY_AGAIN, 5 * 1000);
                    }
                }
            }
        });
    }
}

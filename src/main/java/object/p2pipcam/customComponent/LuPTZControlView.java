/*
 * A press-and-hold control panel for camera pan/tilt, cruise and digital zoom, reporting user
 * input through a callback. The constructors call Init, which reads the ptzType attribute, picks
 * one of three layouts and inflates it asynchronously; the inflation callback adds the content,
 * looks up the buttons and attaches the shared listeners. The touch listener turns each press into
 * a start call and each release or cancel into a stop call, and shows the matching mask image
 * while a direction button is held. The cruise buttons use a click listener instead, and
 * setCallback may be called at any time because every dispatch checks mInterface for null.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.LocalAlbum.LuBasicView;
import com.aldevex.p2pclient.R;
import com.noober.background.drawable.DrawableCreator;

import object.p2pipcam.utils.MyUtil;

public class LuPTZControlView extends LuBasicView {

    /**
     * Kept from Init and reused later for the async inflater and, in the landscape zoom layout, to
     * convert the corner radius and resolve the background color.
     */
    private Context m_context = null;

    /**
     * PTZ 操作的回调接口
    */
    LuPTZControlViewCallback mInterface = null;
    /**
     * The boolean tag is true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL, so each
     * start call is followed by a matching stop call; direct is the tag value stored on the
     * pressed button.
     */
    public interface LuPTZControlViewCallback{
        void willStartPTZ(boolean tag,int direct);
        void willStartPTZCruise(boolean vertical);

        void willStartDigitZoomin(boolean tag);
        void willStartDigitZoomout(boolean tag);
    }
    /**
     * Stored on the direction buttons with setTag during inflation and read back unchanged in the
     * touch listener as the direct argument; for example, a press on the left button reports 4.
     */
    public static final  int LuBtnDirectTag_up      = 0;
    public static final  int LuBtnDirectTag_down    = 2;
    public static final  int LuBtnDirectTag_left    = 4;
    public static final  int LuBtnDirectTag_right   = 6;

    /**
     * view type
    */
    public static final int LuPTZControlType_portrait           = 0;
    /**
     * Matched against the ptzType XML attribute; the portrait value 0 is also the default when the
     * attribute is absent.
     */
    public static final int LuPTZControlType_land_direct        = 1;
    public static final int LuPTZControlType_land_zoom          = 2;
    /**
     * current view type
     * */
    private int mPTZType = LuPTZControlType_portrait;

    /**
    *轮子的子view
    * */
    private ImageView mUpMaskImgView = null;
    private ImageView mDownMaskImgView = null;
    private ImageView mLeftMaskImgView = null;
    private ImageView mRightMaskImgView = null;
    /**
     * The buttons and masks stay null until inflation finishes, and only the ones the current
     * layout type uses are ever assigned.
     */
    private ImageButton mUpBtn = null;
    private ImageButton mDownBtn = null;
    private ImageButton mLeftBtn = null;
    private ImageButton mRightBtn = null;
    private ImageButton mHCruiseBtn = null;
    private ImageButton mVCruiseBtn = null;
    private ImageButton mZoominBtn = null;
    private ImageButton mZoomoutBtn = null;


    /**
     * One listener serves both the zoom and the direction buttons and tells them apart by view id.
     */
    private OnTouchListener mOnTouchListen = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG,"touch action "+ event.getAction());

            // ACTION_MOVE and any other action match no case and fall through to return true, so
            // sliding a finger neither stops nor restarts the movement.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The zoom buttons are handled first and return early because no direction tag
                    // is set on them, so they must never reach the (int) cast below.
                    if(v.getId() == R.id.zoom_in_btn){
                        if(mInterface != null)
                            mInterface.willStartDigitZoomin(true);
                        return true;
                    }else if(v.getId() == R.id.zoom_out_btn){
                        if(mInterface != null)
                            mInterface.willStartDigitZoomout(true);
                        return true;
                    }

                    // For example, the down button was tagged 2 during inflation, so pressing it
                    // calls willStartPTZ(true, 2).
                    int direct = (int) v.getTag();
                    switch (v.getId()){
                        case R.id.ptz_up_btn:
                            mUpMaskImgView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.ptz_down_btn:
                            mDownMaskImgView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.ptz_left_btn:
                            mLeftMaskImgView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.ptz_right_btn:
                            mRightMaskImgView.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The mask is shown even when no callback is set, so the visual feedback does
                    // not depend on a listener.
                    if(mInterface != null)
                        mInterface.willStartPTZ(true,direct);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a gesture taken over by a parent still sends the
                // stop call and hides the mask instead of leaving the camera moving.
                case MotionEvent.ACTION_UP:
                    if(v.getId() == R.id.zoom_in_btn){
                        if(mInterface != null)
                            mInterface.willStartDigitZoomin(false);
                    }else if(v.getId() == R.id.zoom_out_btn){
                        if(mInterface != null)
                            mInterface.willStartDigitZoomout(false);
                    }else {
                        int direct2 = (int) v.getTag();
                        switch (v.getId()) {
                            case R.id.ptz_up_btn:
                                mUpMaskImgView.setVisibility(View.GONE);
                                break;
                            case R.id.ptz_down_btn:
                                mDownMaskImgView.setVisibility(View.GONE);
                                break;
                            case R.id.ptz_left_btn:
                                mLeftMaskImgView.setVisibility(View.GONE);
                                break;
                            case R.id.ptz_right_btn:
                                mRightMaskImgView.setVisibility(View.GONE);
                                break;
                        }
                        if (mInterface != null)
                            mInterface.willStartPTZ(false, direct2);
                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, and that is what makes the later UP or CANCEL
            // events of the same gesture arrive here.
            return true;
        }
    };


    /**
     * The horizontal cruise button sends vertical=false and the vertical one sends vertical=true;
     * these buttons exist only in the portrait layout.
     */
    private OnClickListener mOnClickedListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.h_cruise_btn:
                    if(mInterface != null){
                        mInterface.willStartPTZCruise(false);
                    }
                    break;
                case R.id.v_cruise_btn:
                    if(mInterface != null){
                        mInterface.willStartPTZCruise(true);
                    }
                    break;
            }
        }
    };


    /**
     * Without attributes, mPTZType keeps its portrait default, so this constructor always builds
     * the portrait layout.
     */
    public LuPTZControlView(@NonNull Context context) {
        super(context);
        Init(context,null);
    }

    public LuPTZControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context,attrs);
    }

    public LuPTZControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context,attrs);
    }

    /**
     * This must run from every constructor, because both the layout choice and the listener wiring
     * depend on mPTZType being resolved first.
     */
    private void Init(Context context,@Nullable AttributeSet attrs){
        Log.d(TAG, "will oncreate LuPTZControlView enter");
        m_context = context;
        if(attrs != null) {
            // The TypedArray is recycled right after the single read; an unknown type value is
            // kept as is and falls back to the portrait layout below.
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LuPTZControlView);
            mPTZType = mTypedArray.getInt(R.styleable.LuPTZControlView_ptzType, LuPTZControlType_portrait);
            mTypedArray.recycle();
        }

        int layoutId = R.layout.view_lu_ptz_control;
        if(mPTZType == LuPTZControlType_land_direct){
            layoutId = R.layout.view_lu_land_ptz_control;
        }else if(mPTZType == LuPTZControlType_land_zoom){
            layoutId = R.layout.view_lu_land_ptz_zoom;
        }
        // Inflation finishes later on the main thread, so the view is empty at first and all the
        // fields below stay null until the callback runs.
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(m_context);
        asyncLayoutInflater.inflate(layoutId, LuPTZControlView.this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                // The inflater is given this view only as a layout parent and does not attach the
                // result, so it has to be added here by hand.
                parent.addView(view);
                /**
                 * direct turnning layout need register event
                 * */
                if(mPTZType == LuPTZControlType_land_direct || mPTZType == LuPTZControlType_portrait) {
                    // These lookups depend on the layouts containing these ids; portrait and
                    // land_direct both wire the four direction buttons.
                    mUpMaskImgView = view.findViewById(R.id.top_mask_img_view);
                    mDownMaskImgView = view.findViewById(R.id.down_mask_img_view);
                    mLeftMaskImgView = view.findViewById(R.id.left_mask_img_view);
                    mRightMaskImgView = view.findViewById(R.id.right_mask_img_view);

                    mUpBtn = view.findViewById(R.id.ptz_up_btn);
                    mUpBtn.setTag(LuBtnDirectTag_up);
                    mDownBtn = view.findViewById(R.id.ptz_down_btn);
                    mDownBtn.setTag(LuBtnDirectTag_down);
                    mLeftBtn = view.findViewById(R.id.ptz_left_btn);
                    mLeftBtn.setTag(LuBtnDirectTag_left);
                    mRightBtn = view.findViewById(R.id.ptz_right_btn);
                    mRightBtn.setTag(LuBtnDirectTag_right);

                    // The listeners are attached only after the mask fields are assigned, so the
                    // touch handler never sees a null mask for these buttons.
                    mUpBtn.setOnTouchListener(mOnTouchListen);
                    mDownBtn.setOnTouchListener(mOnTouchListen);
                    mLeftBtn.setOnTouchListener(mOnTouchListen);
                    mRightBtn.setOnTouchListener(mOnTouchListen);
                }
                /**
                 * only portrait support cruise
                 * */
                if(mPTZType == LuPTZControlType_portrait){
                    // Only the portrait layout wires the cruise buttons, so in landscape no cruise
                    // callback can fire.
                    mHCruiseBtn = view.findViewById(R.id.h_cruise_btn);
                    mVCruiseBtn = view.findViewById(R.id.v_cruise_btn);
                    mHCruiseBtn.setOnClickListener(mOnClickedListen);
                    mVCruiseBtn.setOnClickListener(mOnClickedListen);
                }
                /**
                 * zoom support
                */
                if(mPTZType == LuPTZControlType_land_zoom || mPTZType == LuPTZControlType_portrait){
                    mZoominBtn = view.findViewById(R.id.zoom_in_btn);
                    mZoomoutBtn = view.findViewById(R.id.zoom_out_btn);
                    // The zoom buttons share the direction buttons' touch listener, which sends
                    // them to the zoom callbacks by id.
                    mZoominBtn.setOnTouchListener(mOnTouchListen);
                    mZoomoutBtn.setOnTouchListener(mOnTouchListen);
                }
                /**
                 * landscape zoom layout gets a rounded background
                */
                if(mPTZType == LuPTZControlType_land_zoom){
                    // The landscape zoom layout alone gets a rounded solid background, with an 8
                    // dp radius converted to pixels for the current screen density.
                    view.setBackground(new DrawableCreator.Builder()
                            .setCornersRadius(MyUtil.dip2px(m_context,8.0F))
                            .setSolidColor(ContextCompat.getColor(m_context,R.color.general_land_tool_bg))
                            .build());
                }
                Log.d(TAG, "will oncreate liveview devsetting exit");
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null silences the callbacks while the mask feedback
     * keeps working.
     */
    public void setCallback(LuPTZControlViewCallback param){
        mInterface = param;
    }
}

/*
 * A custom album title bar that inflates its own layout and holds three segment buttons (picture,
 * video, download) plus back, edit, cancel and select-all buttons. Clicks do not change the bar's
 * look themselves; they go out through LuAlbumActionBarCallback as requests. The host then calls
 * setSegmentIndex, setEdit or setSelectAll to make the bar show the new state. Edit mode and the
 * select-all flag are linked: setEdit(false) also clears select-all, and selectBtnAction asks for
 * the opposite of the current flag.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.R;

public class LuAlbumActionBar extends FrameLayout
{
    private Context m_context = null;

    /**
     * Segment indices 0, 1 and 2 are reported through willSelectSegmentIndex and are the only
     * values setSegmentIndex acts on.
     */
    public static final int g_pictureSegmentIndex = 0;

    public static final int g_videoSegmentIndex = 1;

    public static final int g_downloadSegmentIndex = 2;

    /**
     * Receiver for every button request; while it is null, all clicks on the bar are silently
     * dropped.
     */
    private LuAlbumActionBarCallback mInterface = null;

    private LuAlbumSegmentBtn mPictureSegmentBtn = null;
    private LuAlbumSegmentBtn mVideoSegmentBtn = null;
    private LuAlbumSegmentBtn mDownloadSegmentBtn = null;
    private Button mCancelBtn = null;
    private Button mSelectBtn = null;

    private ImageButton   mBackBtn = null;
    private Button mEditBtn = null;

    /**
     * Mirrors which button set is showing: edit, or select plus cancel.
     */
    private boolean isEdit = false;
    /**
     * Chooses both the select button text and the value selectBtnAction requests next.
     */
    private boolean isSelectall = false;

    private int segmentIndex = -1;

    LinearLayout segmentLayout;

    TextView titleView;

    public LuAlbumActionBar(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumActionBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * All three constructors share this setup. Inflating with attachToRoot true adds the layout to
     * this FrameLayout, so findViewById on the returned view finds the children.
     */
    private void Init(Context context)
    {
        m_context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_lu_album_action_bar, this, true);
        this.mBackBtn = (ImageButton) view.findViewById(R.id.back_button);

        this.mEditBtn = (Button) view.findViewById(R.id.edit_button);

        this.mPictureSegmentBtn = (LuAlbumSegmentBtn) view.findViewById(R.id.picture_segment_btn);
        this.mPictureSegmentBtn.setTitleText(R.string.global_picture);
        // The bar starts with the picture segment highlighted, matching index 0.
        this.mPictureSegmentBtn.setSelected(true);
        this.mPictureSegmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the tap; the highlight moves when the host calls setSegmentIndex.
                if (mInterface != null)
                {
                    mInterface.willSelectSegmentIndex(g_pictureSegmentIndex);
                }
            }
        });

        this.mVideoSegmentBtn = (LuAlbumSegmentBtn) view.findViewById(R.id.video_segment_btn);
        this.mVideoSegmentBtn.setTitleText(R.string.global_video);
        this.mVideoSegmentBtn.setSelected(false);
        this.mVideoSegmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null)
                {
                    mInterface.willSelectSegmentIndex(g_videoSegmentIndex);
                }
            }
        });

        this.mDownloadSegmentBtn = (LuAlbumSegmentBtn) view.findViewById(R.id.download_segment_btn);
        this.mDownloadSegmentBtn.setTitleText(R.string.global_download);
        this.mDownloadSegmentBtn.setSelected(false);
        this.mDownloadSegmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterface != null)
                {
                    mInterface.willSelectSegmentIndex(g_downloadSegmentIndex);
                }
            }
        });

        this.mCancelBtn = (Button) view.findViewById(R.id.cancel_button);
        // Cancel and select are hidden until edit mode; the setEdit(false) call at the end of Init
        // applies the same state.
        this.mCancelBtn.setVisibility(GONE);

        this.mSelectBtn = (Button) view.findViewById(R.id.select_button);
        this.mSelectBtn.setVisibility(GONE);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnAction(view);
            }
        });
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editBtnAction(view);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBtnAction(view);
            }
        });
        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBtnAction(view);
            }
        });

        titleView = (TextView) view.findViewById(R.id.normal_title_textview);
        segmentLayout = (LinearLayout)view.findViewById(R.id.title_view_layout);


        // Must come after every button lookup above, because it touches the edit, select and
        // cancel buttons and calls setSelectAll, which sets the select button text.
        setEdit(false);
    }

    public void showBackBtn(boolean show)
    {
        mBackBtn.setVisibility(show?VISIBLE:GONE);
    }

    public void showEditBtn(boolean show)
    {
        mEditBtn.setVisibility(show?VISIBLE:GONE);
    }

    /**
     * Besides toggling clickability, greys the text with generalSplitColor when disabled and uses
     * white when enabled.
     */
    public void enableEdit(boolean enable)
    {
        mEditBtn.setEnabled(enable);

        int color = enable ? ContextCompat.getColor(m_context, R.color.white) : ContextCompat.getColor(m_context, R.color.generalSplitColor);
        mEditBtn.setTextColor(color);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * In edit mode the edit button is swapped for select and cancel. Leaving edit mode also resets
     * select-all, so the next entry starts with the "select all" label.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;

        if (isEdit)
        {
            mEditBtn.setVisibility(GONE);
            mSelectBtn.setVisibility(VISIBLE);
            mCancelBtn.setVisibility(VISIBLE);
        }
        else
        {
            mEditBtn.setVisibility(VISIBLE);
            mSelectBtn.setVisibility(GONE);
            mCancelBtn.setVisibility(GONE);

            setSelectAll(false);
        }
    }

    /**
     * The label shows the reverse-selection text while everything is selected, and the select-all
     * text otherwise.
     */
    public void setSelectAll(boolean selectAll)
    {
        isSelectall = selectAll;
        if (isSelectall)
        {
            mSelectBtn.setText(m_context.getString(R.string.main_select_reverse));
        }
        else
        {
            mSelectBtn.setText(m_context.getString(R.string.main_select_all));
        }
    }

    public void setInterface(LuAlbumActionBarCallback itf)
    {
        mInterface = itf;
    }

    /**
     * Highlights exactly one segment for indices 0 to 2; any other index leaves the current
     * highlight as it is. The callback is not fired, so this is safe to call from inside
     * willSelectSegmentIndex.
     */
    public void setSegmentIndex(int index)
    {
        if (index == g_pictureSegmentIndex)
        {
            mPictureSegmentBtn.setSelected(true);
            mVideoSegmentBtn.setSelected(false);
            mDownloadSegmentBtn.setSelected(false);
        }
        else if (index == g_videoSegmentIndex)
        {
            mPictureSegmentBtn.setSelected(false);
            mVideoSegmentBtn.setSelected(true);
            mDownloadSegmentBtn.setSelected(false);
        }
        else if (index == g_downloadSegmentIndex)
        {
            mPictureSegmentBtn.setSelected(false);
            mVideoSegmentBtn.setSelected(false);
            mDownloadSegmentBtn.setSelected(true);
        }
    }

    /**
     * Only the three segment buttons are affected; back, edit, cancel and select keep their state.
     */
    public void setEnable(boolean enable)
    {
        mPictureSegmentBtn.setEnabled(enable);
        mVideoSegmentBtn.setEnabled(enable);
        mDownloadSegmentBtn.setEnabled(enable);
    }

    public void backBtnAction(View v)
    {
        if (mInterface != null)
        {
            mInterface.willReturnBack();
        }
    }

    public void editBtnAction(View v)
    {
        if (mInterface != null)
        {
            mInterface.willEnterEditMode(true);
        }
    }

    public void cancelBtnAction(View v)
    {
        if (mInterface != null)
        {
            mInterface.willEnterEditMode(false);
        }
    }

    /**
     * Requests the opposite of the current flag. With isSelectall false, this sends
     * willSelectAll(true), but the flag and label change only when the host calls setSelectAll.
     */
    public void selectBtnAction(View v)
    {
        if (mInterface != null)
        {
            mInterface.willSelectAll(!isSelectall);
        }
    }

    /**
     * Replaces the segment row with a plain text title. No shown method makes the segments visible
     * again.
     */
    public void setNormalTitle(String title)
    {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
        segmentLayout.setVisibility(GONE);

    }

    /**
     * Every method is a request from a user tap; the implementer decides whether to apply it back
     * to the bar.
     */
    public interface LuAlbumActionBarCallback
    {
        void willSelectSegmentIndex(int index);
        void willReturnBack();
        void willEnterEditMode(boolean enter);
        void willSelectAll(boolean isSelectAll);
    }
}

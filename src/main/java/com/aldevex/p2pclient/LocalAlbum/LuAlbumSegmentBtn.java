/*
 * A segment tab button made of a title with an underline beneath it. Selecting it makes the title
 * bold and shows the line, and the enabled state sets the title colour. All three constructors
 * inflate the same layout into this view and look up its two child views.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.R;

public class LuAlbumSegmentBtn extends LuBasicView {

    private Context m_context = null;

    private TextView mTitleTextView = null;
    private View mLineView = null;

    public LuAlbumSegmentBtn(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumSegmentBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumSegmentBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
     * which lets findViewById find them.
     */
    private void Init(Context context){
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_album_segment_btn, this, true);

        mTitleTextView = findViewById(R.id.title_textview);
        mLineView = findViewById(R.id.bottom_line_view);
    }

    /**
     * When selected, the title is bold and the underline is visible. When unselected, the title
     * returns to normal weight and the line is removed from layout with GONE.
     */
    @Override
    public void setSelected(boolean isSelected) {

        if( isSelected ){
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            showBottomLine(true);
        }else{
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            showBottomLine(false);
        }
    }

    /**
     * super keeps the view's own enabled flag in step. The title is white when enabled and uses
     * generalSplitColor when disabled.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        if( isEnabled ){
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.white));
        }else{
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalSplitColor));
        }
    }

    public void showBottomLine(boolean is) {
        mLineView.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitleText(int textid) {
        mTitleTextView.setText(textid);
    }
}

/*
 * Acts as a tab-like button with a title and an underline that shows while it is selected, and a
 * title color that reflects the enabled state. Every constructor inflates the layout
 * synchronously. The title and selection are kept in fields so they can be reapplied once the
 * views exist.
 */
package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aldevex.p2pclient.LocalAlbum.LuBasicView;
import com.aldevex.p2pclient.R;

public class LuLiveviewSegmentBtn extends LuBasicView{

    private Context m_context = null;

    private TextView mTitleTextView = null;
    private ImageView mLineView = null;

    /**
     * Cached so setTitleText and setSelected can be called before the views exist; Init applies
     * both after inflating.
     */
    private String mTitle = "";
    private boolean bSelected = false;
    public LuLiveviewSegmentBtn(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuLiveviewSegmentBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuLiveviewSegmentBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        Init(context);
    }

    private void Init(Context context) {
        m_context = context;
        LayoutInflater.from(m_context).inflate(R.layout.view_lu_liveview_segment_btn, this,
                true);

        mTitleTextView = findViewById(R.id.title_textview);
        mLineView = findViewById(R.id.bottom_line_imageview);

        showBottomLine(bSelected);
        setTitleText(mTitle);
    }

    @Override
    public void setSelected(boolean bSelected) {
        // The state is stored before the null check, so a call made before the views exist is not
        // lost; Init applies it through showBottomLine.
        this.bSelected = bSelected;
        if(mLineView == null || mTitleTextView == null){
            return;
        }

        if(bSelected == true){
            showBottomLine(true);
        }else{
            showBottomLine(false);
        }
    }

    @Override
    public boolean isSelected(){
        return bSelected;
    }

    @Override
    public void setEnabled(boolean enabled){
        // Only the title color changes here; the underline keeps following the selection state.
        super.setEnabled(enabled);
        if(enabled){
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.white));
        }else{
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalSplitColor));
        }
    }

    public void showBottomLine(boolean show) {
        // GONE removes the line from layout, so an unselected button reserves no space for it.
        mLineView.setVisibility(show?VISIBLE:GONE);
    }

    public void setTitleText(String title) {
        mTitle = title;
        if(mTitleTextView != null){
            mTitleTextView.setText(title);
        }
    }
}

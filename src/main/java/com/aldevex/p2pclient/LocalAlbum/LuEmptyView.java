/*
 * A placeholder shown when a list has no items: an image above a title, both set through
 * setEmptyInfo. The constructors inflate the layout into this view and find the image and text
 * children. The album fragment's grid uses it as its empty view.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldevex.p2pclient.R;

public class LuEmptyView extends LuBasicView {

    private Context m_context = null;
    private LuEmptyViewCallback mInterface = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;

    public LuEmptyView(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context){
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_empty_view, this, true);

        mImageView = findViewById(R.id.imageview);
        mTextView = findViewById(R.id.title_textview);
    }

    /**
     * A callback type with no methods, which setInterface only stores.
     */
    public interface LuEmptyViewCallback {
    }

    public void setInterface(LuEmptyViewCallback callback) {
        mInterface = callback;
    }

    /**
     * The title is a string resource id and the image is a drawable resource id.
     */
    public void setEmptyInfo(int title, int image){
        mTextView.setText(title);
        mImageView.setImageResource(image);
    }

    /**
     * Same as the other setEmptyInfo, but it takes literal title text.
     */
    public void setEmptyInfo(String title, int image){
        mTextView.setText(title);
        mImageView.setImageResource(image);
    }
}

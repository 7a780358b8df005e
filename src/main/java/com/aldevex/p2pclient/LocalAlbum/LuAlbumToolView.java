/*
 * A tool bar with delete, download and share buttons that forward taps to a
 * LuAlbumToolViewCallback. Init inflates the layout once and gives each button its title, two
 * icons and click handler, and the bar then starts in local-album mode. setToolViewType decides
 * which of download and share are visible for the album, device-file and message screens, while
 * delete stays visible in every mode. setEnabled switches all three buttons together.
 */
package com.aldevex.p2pclient.LocalAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldevex.p2pclient.R;

public class LuAlbumToolView extends LuBasicView {

    /**
     * Mode values accepted by setToolViewType. A value matching none of them leaves the button
     * visibility unchanged.
     */
    public static int LuToolViewType_local_album = 0;
    public static int LuToolViewType_dev_file = 1;
    public static int LuToolViewType_message = 2;

    private Context m_context = null;

    private LuLinearLayoutButton mDeleteBtn = null;
    private LuLinearLayoutButton mDownloadBtn = null;
    private LuLinearLayoutButton mShareBtn = null;

    private LuAlbumToolViewCallback mInterface = null;

    public LuAlbumToolView(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumToolView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumToolView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Each click handler reads mInterface when the click happens, so a callback set after Init
     * still receives taps.
     */
    private void Init(Context context){
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_album_tool, this, true);

        mDeleteBtn = findViewById(R.id.delete_btn);
        mDeleteBtn.setTitleText(R.string.operation_delete);
        mDeleteBtn.setImageResource(R.mipmap.file_delete_s, R.mipmap.file_delete);
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willDeleteFiles();
                }
            }
        });

        mDownloadBtn = findViewById(R.id.download_btn);
        mDownloadBtn.setTitleText(R.string.download);
        mDownloadBtn.setImageResource(R.mipmap.file_delete_s, R.mipmap.file_delete);
        mDownloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willDownloadFiles();
                }
            }
        });

        mShareBtn = findViewById(R.id.share_btn);
        mShareBtn.setTitleText(R.string.str_share);
        mShareBtn.setImageResource(R.mipmap.file_share_s, R.mipmap.file_share);
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willShareFiles();
                }
            }
        });

        // Default mode: share is visible and download is hidden.
        setToolViewType(LuToolViewType_local_album);
    }

    /**
     * Only download and share visibility change here. The local album shows share, device files
     * show download, and messages show neither.
     */
    public void setToolViewType(int type){
        if( type == LuToolViewType_local_album ){
            mDownloadBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.VISIBLE);
        }else if( type == LuToolViewType_dev_file ){
            mDownloadBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.GONE);
        }else if( type == LuToolViewType_message ){
            mDownloadBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden buttons are enabled or disabled too, so they are already in step if a later mode
     * change shows them.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        mDeleteBtn.setEnabled(isEnabled);
        mShareBtn.setEnabled(isEnabled);
        mDownloadBtn.setEnabled(isEnabled);
    }

    /**
     * Hooks for the host, one per button. None of them passes arguments, so the host has to read
     * the selection itself.
     */
    public interface LuAlbumToolViewCallback {

        void willShareFiles();
        void willDownloadFiles();
        void willDeleteFiles();
    }

    public void setInterface(LuAlbumToolViewCallback callback) {
        mInterface = callback;
    }
}

/*
 * A plain GridView subclass that only passes its layout attributes through.
 */
package com.aldevex.p2pclient.LocalAlbum.sghGridLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The album's thumbnail grid.
 */
public class sghGridView extends GridView {

    public sghGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

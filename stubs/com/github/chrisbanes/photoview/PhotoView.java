/*
 * Stand-in for PhotoView, a zoomable image view library that is not served here: a plain image
 * view with the constructor its layout inflates.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

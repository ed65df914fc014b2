package net.prirenia.switzerlandcantons;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Кнопка с изображением, которое становится чёрно-белым, когда кнопка некликабельна.
 *
 */
public class CustomImageButton extends AppCompatImageButton {


    ColorMatrix matrix       = null;
    ColorMatrixColorFilter filter       = null;

    public CustomImageButton(Context context) {
        super(context);
    }


    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Disabling the button puts a gray filter on its drawable, and enabling it removes the filter.
     * The matrix and filter are created on the first disable and reused after that.
     */
    @Override
    public void setClickable(boolean clickable) {

        super.setClickable(clickable);

        // The filter sits on the current drawable, so an image set later stays in colour until
        // setClickable is called again. With no image there is nothing to filter.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (clickable) {
            // Кнопка доступна - снять цветовой фильтр с изображения
            drawable.setColorFilter(null);
        }
        else {
            if (matrix == null) {
                // Обесцвечивающий фильтр создаётся один раз
                matrix = new ColorMatrix();
                matrix.setSaturation(0);
                filter = new ColorMatrixColorFilter(matrix);
            }

            // mutate keeps the filter off other views that show the same image
            drawable.mutate().setColorFilter(filter);
        }
    }
}

/*
 * Adds a code-only constructor to CircleImageView that passes null attributes; drawing is
 * inherited unchanged.
 */
package cneb.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（一键求救页的头像和地图上的头像标记）
 */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context) {
        super(context, null);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A plain ImageView subclass that adds no drawing of its own and can only be inflated from a
 * layout.
 */
package cneb.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。OneKeySosActivity 只用它声明了一个从未赋值的字段，故只保留布局构造方法。
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

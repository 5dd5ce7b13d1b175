/*
 * Shows text on a rounded GradientDrawable whose fill colour is set later through
 * setTagBackgroundColor; padding and radius are converted from dp once, at construction.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import cneb.app.utils.Tools;

/**
 * 标签：圆角背景的文字，由 TagContainerLayout 创建和排列
 */
public class TagView extends TextView {
    private GradientDrawable mBg = new GradientDrawable();

    public TagView(Context context, String text) {
        super(context);
        int h = Tools.dip2px(context, 10), v = Tools.dip2px(context, 5);
        setText(text);
        setGravity(Gravity.CENTER);
        setPadding(h, v, h, v);
        mBg.setCornerRadius(Tools.dip2px(context, 15));
        setBackgroundDrawable(mBg);
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    public void setTagBackgroundColor(int color) {
        // Changing the drawable's colour updates the background in place without replacing it.
        mBg.setColor(color);
    }

    /**
     * 标签点击回调（position 为标签序号）
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}

/*
 * Builds one TagView per string and lays the tags out left to right, wrapping to a new row when
 * the next tag would cross the right padding. onMeasure and onLayout share arrange, so the height
 * reported when measuring matches the positions used for layout. Clicks become the tag's position
 * in mTagViews plus its text for the listener.
 */
package cneb.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.R;
import cneb.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签容器：按行自动换行排列 TagView（默认白字、主题色背景），点击/长按回调标签序号和文字
 */
public class TagContainerLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    private List<View> mTagViews = new ArrayList<View>();
    private TagView.OnTagClickListener mListener;
    private int mSpace;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = Tools.dip2px(context, 8);
        // Bottom padding is zero because arrange already adds one spacing below the last row.
        setPadding(mSpace, mSpace, mSpace, 0);
    }

    public void setTags(List<String> tags) {
        // Existing tags are dropped first, so each call replaces the whole set.
        removeAllViews();
        mTagViews.clear();
        for (String tag : tags) {
            TagView tagView = new TagView(getContext(), tag);
            tagView.setTagTextColor(Tools.getColor(getContext(), R.color.white));
            tagView.setTagBackgroundColor(Tools.getColor(getContext(), R.color.appThemBg));
            tagView.setOnClickListener(this);
            tagView.setOnLongClickListener(this);
            mTagViews.add(tagView);
            addView(tagView);
        }
    }

    public List<View> getTagViewList() {
        return mTagViews;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // mListener is used without a null check, so it must be set before any tag can be clicked.
        mListener.onTagClick(mTagViews.indexOf(v), ((TagView) v).getText().toString());
    }

    @Override
    public boolean onLongClick(View v) {
        mListener.onTagLongClick(mTagViews.indexOf(v), ((TagView) v).getText().toString());
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the container's own spec, so a tag may be as wide as the
        // whole container.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * 逐行排列标签，放不下就换行；layout 为 true 时摆放子View。返回所需高度
     */
    private int arrange(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (View child : mTagViews) {
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x check keeps a tag wider than the row on the current row when it is the first
            // one there. Example: with width 300, padding and spacing 8 and tags 100 wide, the
            // first two start at 8 and 116; the third would end at 324, past 292, so it wraps.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight + mSpace;
    }
}

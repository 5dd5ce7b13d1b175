/*
 * Draws a string wrapped by character across the view's width, using its own bold Paint rather
 * than the TextView's built-in text drawing. setText stores the text, color and size, rebuilds the
 * paint and invalidates the view. onDraw splits the text with autoSplit against the view width
 * less 15dp, then draws one baseline per piece, stepping down by text height plus leading.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.utils.Tools;

/**
 * 自适应大小TextView
 */
public class AutoLineTextView extends TextView {
    private String mText = "";
    /**
     * The paint stays transparent until setText supplies a color, so nothing visible is drawn
     * before then.
     */
    private int mTvColor = Color.TRANSPARENT;
    private int mTvSize = 16;

    private Paint mPaint;
    private Context mContext;

    public AutoLineTextView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AutoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AutoLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint();
        setPaint();
    }

    private void setPaint() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTvColor);
        // The size goes to Paint as pixels with no density conversion, so 16 means 16px.
        mPaint.setTextSize(mTvSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * super.onDraw is not called, so only mText in mPaint appears; the TextView's own copy of the
     * text is not painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float initialX = 0;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        // The first baseline sits one full text height (descent minus ascent) below the top, so
        // the first line's ascenders stay inside the view.
        float initialY = textH;

        String[] arr = autoSplit(mText, mPaint, getWidth() - Tools.dip2px(mContext, 15.0F));

        try {
            for (String str : arr) {
                canvas.drawText(str, initialX, initialY, mPaint);
                initialY += (textH + fm.leading);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    /**
     * Text that already fits comes back as one element. Otherwise the array is sized by width
     * ratio: with width 100 and text measuring 250, it gets ceil(2.5)=3 slots. The loop grows end
     * one character at a time and cuts a line once start..end measures wider than width, so each
     * cut line keeps the character that crossed the limit. The remainder is stored when end
     * reaches the length.
     */
    private String[] autoSplit(String content, Paint p, float width) {
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }
        int start = 0, end = 1, i = 0;
        int lines = (int) Math.ceil(textWidth / width);
        String[] lineTexts = new String[lines];
        while (start < length) {
            if (p.measureText(content, start, end) > width) {
                lineTexts[i++] = (String) content.subSequence(start, end);
                start = end;
            }
            if (end == length) {
                lineTexts[i] = (String) content.subSequence(start, end);
                break;
            }
            end += 1;
        }
        return lineTexts;
    }

    /**
     * Sets both the TextView text and mText. The paint is rebuilt before invalidate so the next
     * onDraw uses the new color and size.
     */
    public void setText(String text, int color, int fontSize) {
        setText(text);
        mText = text;
        mTvColor = color;
        mTvSize = fontSize;
        setPaint();

        invalidate();
    }
}

/*
 * Draws 27 index entries top to bottom in equal slices of the view's height and maps each touch's
 * y position to the slice under it. The listener is told only when the touched slice changes. The
 * highlight and the last choice are cleared when the finger lifts or the gesture is cancelled.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧字母索引条："#"（热门城市）和 A-Z，触摸到的字母回调给监听者
 */
public class MyLetterListView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnTouchingLetterChangedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the last reported entry, or -1 when none; lifting resets it, so the same letter is
     * reported again on the next touch.
     */
    private int mChoose = -1;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the bottom of slice i minus half the space the text does not
            // fill, which roughly centres each letter.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - (singleHeight - mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, height 540 gives 20 px per entry, so y=45 maps to index 2, "B"; a y outside
        // the view gives an index out of range, which is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(0x40000000);
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                mChoose = index;
                // The listener is called without a null check, so one must be set before the view
                // is touched.
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

/*
 * Lets the user drag a selection rectangle. On every touch event it is recomputed from the down
 * point and the current finger position, clamped to the view and redrawn. clipSelected then maps
 * that rectangle from view pixels to the screenshot's pixels.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 截屏选区：手指拖出一个矩形（未选时为整个控件），选区外蒙灰；
 * clipSelected 把选区按比例换算到截屏图上并裁出
 */
public class ScreenShotView extends View {
    private Rect mSelected = new Rect();
    private float mDownX, mDownY;
    private Paint mPaint = new Paint();

    public ScreenShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        // min and max normalise the corners, so dragging up or left still gives a valid rectangle;
        // a tap leaves the rectangle empty, which selects the whole image.
        mSelected.set((int) Math.min(mDownX, event.getX()), (int) Math.min(mDownY, event.getY()),
                (int) Math.max(mDownX, event.getX()), (int) Math.max(mDownY, event.getY()));
        mSelected.intersect(0, 0, getWidth(), getHeight());
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no selection, nothing is dimmed or outlined.
        if (mSelected.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(mSelected, Region.Op.DIFFERENCE);
        canvas.drawColor(0x80000000);
        canvas.restore();
        canvas.drawRect(mSelected, mPaint);
    }

    public Bitmap clipSelected(Bitmap screen) {
        if (mSelected.isEmpty()) {
            return Bitmap.createBitmap(screen);
        }
        // Example: a 540x960 view over a 1080x1920 screenshot gives factor 2, so a 100x200
        // selection at (10,20) crops 200x400 from (20,40).
        float sx = screen.getWidth() / (float) getWidth();
        float sy = screen.getHeight() / (float) getHeight();
        return Bitmap.createBitmap(screen, (int) (mSelected.left * sx), (int) (mSelected.top * sy),
                (int) (mSelected.width() * sx), (int) (mSelected.height() * sy));
    }
}

/*
 * Draws a centered column of eleven circles, alternating between white and gray, with sizes
 * derived from the screen height. `makeLightFlash` swaps which circles are white, so calling it
 * repeatedly makes the column flash. `drawWhite` and `drawBlack` change only the background behind
 * the circles.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cneb.app.R;

public class NightSosView extends View {

	private float circleRadius = 1;
	private float circleGap = 1;
	private Paint grayPaint = new Paint();
	private Paint whitePaint = new Paint();
	/**
	 * False paints the even-numbered circles gray and the odd ones white. True reverses this.
	 */
	private boolean drawWhite = false;

	private Canvas canvas;
	private Context context;


	public NightSosView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public NightSosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public NightSosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		calculate();
		grayPaint.setColor(context.getResources().getColor(R.color.gray_circle));
		whitePaint.setColor(Color.WHITE);
	}

	private void calculate() {
		float density = context.getResources().getDisplayMetrics().density;
		// The screen height minus 44 dp and 12 dp. With density 2 and 1280 px this is 1280 − 88 −
		// 24 = 1168.
		int contentViewHeight = (int) (context.getResources().getDisplayMetrics().heightPixels - 44 * density - 12 * density);
		// Integer division, so 1168 / 11 gives 106. Each circle's diameter plus one gap fills this
		// slot.
		float gapAndR = contentViewHeight / 11;
		// The diameter takes about 61% of the slot and the gap the rest. For a slot of 106 this
		// gives a radius of about 32.4 and a gap of about 41.1.
		circleRadius = gapAndR * 0.6122449F / 2;
		circleGap = gapAndR * 0.3877551F;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		drawCircle(canvas);
	}

	public void drawWhite() {
		setBackgroundColor(Color.WHITE);// 背景在下一次绘制时铺满，圆点画在其上
		invalidate();
	}

	public void drawBlack() {
		setBackgroundColor(Color.BLACK);
		invalidate();
	}

	private void drawCircle(Canvas canvas) {
		// Centered on the screen width rather than this view's width, so the column is centered
		// only when the view spans the full screen.
		float x = context.getResources().getDisplayMetrics().widthPixels / 2;
		// The first center sits a third of a gap below the top. Each following circle is one slot,
		// gap plus diameter, lower.
		float y = circleGap / 3 + circleRadius;
		for (int i = 0; i < 11; i++) {			
			// Even indices 0 to 10 give six circles and odd indices give five, and the two sets
			// always take opposite colors.
			if (i % 2 == 0) {
				if (drawWhite) {
					drawWhiteCircle(canvas, x, y);
				} else {
					drawGrayCircle(canvas, x, y);
				}
			} else {//第i%2==1时，每一个圆点都与第i%2==0时对应的每个圆点颜色交替变化
				if (drawWhite) {
					drawGrayCircle(canvas, x, y);
				} else {
					drawWhiteCircle(canvas, x, y);
				}
			}
			y = y + circleGap + 2 * circleRadius;
		}
	}

	private void drawWhiteCircle(Canvas canvas, float x, float y) {
		canvas.drawCircle(x, y, circleRadius, whitePaint);
	}

	private void drawGrayCircle(Canvas canvas, float x, float y) {
		canvas.drawCircle(x, y, circleRadius, grayPaint);
	}

	//切换圆点颜色的交替状态并重绘
	public void makeLightFlash() {
		drawWhite = !drawWhite;
		invalidate();
	}
}

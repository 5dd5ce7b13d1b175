/*
 * Collects stateless helpers for the login check, status bar colour, touch area, keyboard, input
 * validation, hashing and bitmap cropping. The only shared state is sLastClickTime, which every
 * isFastDoubleClick caller reads and updates, so a click accepted on one screen also blocks a
 * quick click on another. Login is judged from the LOGIN_NAME value kept by SharePersistent.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cneb.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Tools {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    // 字母、数字、下划线、汉字以外的字符
    private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9_\u4e00-\u9fa5]");
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click is
     * always accepted.
     */
    private static long sLastClickTime;

    /** 登录用户名不为空即已登录 */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(SharePersistent.getInstance().getString(context, "LOGIN_NAME", ""));
    }

    /** 状态栏使用主题色 */
    public static void setStatusBarColor(Activity activity) {
        // setStatusBarColor exists only from Lollipop on, so older systems keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getColor(activity, R.color.appThemBg));
        }
    }

    /** 扩大返回按钮的点击区域 */
    public static void expandReturnBtnTouchArea(final View view) {
        final View parent = (View) view.getParent();
        // Posting waits until the parent has laid out the view, because getHitRect is empty before
        // layout. The parent keeps one TouchDelegate, so a later call on another child replaces
        // this one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int extra = dip2px(view.getContext(), 20);
                // Negative insets grow the rectangle by 20dp on every side; for example, a 40x40
                // px button at density 2 becomes 120x120 px.
                rect.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /** 外部存储根目录，结尾没有 "/" */
    public static String getExtranlCnebFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStr(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // which gives 8.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    /** 距上一次有效点击不足 interval 毫秒返回 true */
    public static boolean isFastDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        // The stamp moves only when a click is accepted, so repeated fast taps cannot extend the
        // window. With clicks at 0, 300 and 600 ms, the 300 ms click is rejected and the 600 ms
        // click is accepted.
        if (time - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so it hides a keyboard that is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void delayShowKeyBoard(final Activity activity, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(activity);
            }
        }, delay);
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used, which belongs to the same
        // window.
        closeKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void closeKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 焦点在输入框上且点在输入框之外时返回 true */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        // The event's coordinates are compared with the view's position in its window; points on
        // the edge count as inside.
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }

    public static boolean isPhoneNumber(String phone) {
        return PatternUtils.isMobileNO(phone);
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    public static boolean isContainsSpecialStr(String str) {
        return str != null && SPECIAL.matcher(str).find();
    }

    /** 中文等转为 UTF-8 的 url 编码 */
    public static String ChangeUTF8Str(String str) throws UnsupportedEncodingException {
        // URLEncoder produces form encoding, so spaces become + rather than %20.
        return URLEncoder.encode(str, "UTF-8");
    }

    /** 字符串 (UTF-8) 的 SHA-256 摘要, 小写十六进制 */
    public static String sha256(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so each byte gives exactly two characters and the
                // result is 64 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required on every Java platform, so a failure here is thrown
            // as an unchecked error rather than returned.
            throw new IllegalStateException(e);
        }
    }

    /** 从中间裁成宽高 3:4 的图片 */
    public static Bitmap dealImg3_4(Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result;
        // Compares width/height with 3/4 by cross-multiplying in ints. 1000x1000 is too wide, so a
        // 750-wide strip starting at x=125 is kept; 300x600 is too tall, so a 400-high strip from
        // y=100 is kept.
        if (width * 4 > height * 3) {
            int w = height * 3 / 4;
            result = Bitmap.createBitmap(bitmap, (width - w) / 2, 0, w, height);
        } else {
            int h = width * 4 / 3;
            result = Bitmap.createBitmap(bitmap, 0, (height - h) / 2, width, h);
        }
        // createBitmap can return the source itself when the crop covers all of it, so the source
        // is recycled only when a new bitmap came back.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** 裁成圆形，null 原样返回 */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader centres the square: for 200x100 the size is 100 and the image moves
        // 50 px left, so the circle shows the middle part.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}

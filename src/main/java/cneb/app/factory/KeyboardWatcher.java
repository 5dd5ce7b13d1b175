/*
 * Registers for the decor view's layout events at construction and reports only changes of state:
 * onKeyboardShown once when the keyboard opens and onKeyboardClosed once when it closes. destroy
 * must be called to unregister.
 */
package cneb.app.factory;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出与收起：比较窗口可见区域与根布局的高度
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mRootView;
    private OnKeyboardToggleListener mListener;
    /**
     * Remembers the last reported state, so repeated layout passes produce no duplicate callbacks.
     */
    private boolean mIsShown;

    public KeyboardWatcher(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mListener = null;
    }

    @Override
    public void onGlobalLayout() {
        // Without a listener no state is tracked. A listener set while the keyboard is already
        // open therefore gets onKeyboardShown on the next layout pass.
        if (mListener == null) {
            return;
        }
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = mRootView.getRootView().getHeight();
        // Example: a root height of 1920 and a visible bottom of 1100 give 820, which is above
        // 1920/4 = 480, so the keyboard counts as shown.
        int keyboardSize = rootHeight - rect.bottom;
        // 被遮住超过四分之一屏认为键盘弹出；收起只在弹出之后通知
        if (keyboardSize > rootHeight / 4) {
            if (!mIsShown) {
                mIsShown = true;
                mListener.onKeyboardShown(keyboardSize);
            }
        } else if (mIsShown) {
            mIsShown = false;
            mListener.onKeyboardClosed();
        }
    }

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }
}

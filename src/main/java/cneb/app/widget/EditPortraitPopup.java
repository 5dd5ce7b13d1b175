/*
 * Shows a bottom-anchored popup with two choices for changing the portrait: take a photo or pick
 * from the album. The constructor builds the popup and shows it at once, then dims the whole
 * activity window to half opacity. The dismiss listener sets it back to full opacity, so a button
 * choice and an outside touch both restore it. Each button first closes the popup and then calls
 * the matching method on SelfInfoActivity.
 */
package cneb.app.widget;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cneb.app.R;
import cneb.app.activity.SelfInfoActivity;

/**
 * 修改头像的弹出菜单：拍照或从相册选择
 *
 */
@SuppressWarnings("deprecation")
public class EditPortraitPopup implements View.OnClickListener {
    protected static final String TAG = SelfInfoActivity.class.getSimpleName();
    private View contentView = null;
    private PopupWindow editPortrait;
    private SelfInfoActivity mContext = null;
    private Button takePhoto = null;
    private Button fromAlbum = null;

    public EditPortraitPopup(SelfInfoActivity parent, View view) {
        mContext = parent;
        contentView = LayoutInflater.from(mContext).inflate(R.layout.edit_portrait_popup, null);
        // The fourth argument makes the popup focusable, so it takes key and touch focus from the
        // activity while shown.
        editPortrait = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editPortrait.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        editPortrait.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This second call replaces the mode set on the line above, so the popup ends up with
        // adjust-resize.
        editPortrait.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom of the window that holds `view`. The offsets of 0 place it flush
        // against that edge.
        editPortrait.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        editPortrait.setTouchable(true);
        editPortrait.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouch", "onTouch : ");

                return false;// false：此处不拦截点击事件，点击空白区域时，关闭窗口。
                // true:此处拦截点击事件，点击空白区域时，不关闭窗口。
            }
        });
        editPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied at the end of the constructor.
                backgroundAlpha(1f);
            }
        });
        takePhoto = (Button) contentView.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(this);
        fromAlbum = (Button) contentView.findViewById(R.id.from_album);
        fromAlbum.setOnClickListener(this);
        backgroundAlpha(0.5f);
    }

    public void dismiss() {
        editPortrait.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                // Closing first restores the activity's opacity before the activity starts the
                // camera or album flow.
                dismiss();
                mContext.takePhoto();
                break;
            case R.id.from_album:
                dismiss();
                mContext.fromAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Changes the alpha of the entire activity window, so all content behind the popup fades. 0.5f
     * is the dimmed state and 1f is normal.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }
}

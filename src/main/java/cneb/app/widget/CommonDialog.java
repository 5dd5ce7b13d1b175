/*
 * Shows a message dialog with an optional title, an optional message and one or two buttons. The
 * constructors only store arguments. onCreate builds the views, hides the title or message when it
 * is empty, logs the message under the caller's tag and wires the buttons. Every button tap
 * disables that button, dismisses the dialog if its activity is still running, then calls the
 * caller's listener. A null left listener turns the footer into one right action covering the
 * whole button row.
 */
package cneb.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;

@SuppressLint("ResourceAsColor")
public class CommonDialog extends Dialog {

    private static int style = R.style.advertdialog;
    private String title, msg;
    private View.OnClickListener l_leftBtn;
    private View.OnClickListener l_rightBtn;
    private String left_btn_text;
    private String right_btn_text;
    private Button letf_btn;
    private Button right_btn;
    private TextView title_tv;
    private TextView mTvMsg;
    private ScrollView dialog_scroll;
    private int scrollHeight = 0;
    private Activity mActivity;
    private String TAG;

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * scrollHeight keeps its default of 0 with this form.
     */
    public CommonDialog(Activity activity, String tag,
                        View.OnClickListener leftListener, View.OnClickListener rightListener,
                        String title, String msg, String left_btn_text, String right_btn_text) {
        super(activity, style);
        this.mActivity = activity;
        TAG = tag;
        this.msg = msg;
        this.title = title;
        this.l_leftBtn = leftListener;
        this.l_rightBtn = rightListener;
        this.left_btn_text = left_btn_text;
        this.right_btn_text = right_btn_text;
    }

    /**
     * Same as the eight-argument form, plus a scrollHeight value kept in the field.
     */
    public CommonDialog(Activity activity, String tag,
                        View.OnClickListener leftListener, View.OnClickListener rightListener,
                        String title, String msg, String left_btn_text, String right_btn_text, int scrollHeight) {
        super(activity, style);
        this.mActivity = activity;
        TAG = tag;
        this.msg = msg;
        this.title = title;
        this.l_leftBtn = leftListener;
        this.l_rightBtn = rightListener;
        this.left_btn_text = left_btn_text;
        this.right_btn_text = right_btn_text;
        this.scrollHeight = scrollHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        // Outside taps do not close the dialog, so it closes through the buttons or the back key.
        setCanceledOnTouchOutside(false);

        letf_btn = (Button) findViewById(R.id.common_dialog_left);
        right_btn = (Button) findViewById(R.id.common_dialog_right);
        title_tv = (TextView) findViewById(R.id.common_dialog_title);
        mTvMsg = (TextView) findViewById(R.id.common_dialog_msg);

        letf_btn.setText(left_btn_text);
        right_btn.setText(right_btn_text);

        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }

        // An empty or null message hides the message view; a non-empty one is logged under TAG and
        // shown in the content color.
        if (!TextUtils.isEmpty(msg)) {
            LogTools.d(TAG, msg);
            mTvMsg.setText(msg);
            mTvMsg.setTextColor(Tools.getColor(mActivity, R.color.dlgContentColor));
        } else {
            mTvMsg.setVisibility(View.GONE);
        }

        // Single-button mode hides the left button. It clears the right button's background so the
        // llBtn row drawables show through it.
        if (l_leftBtn == null) {
            letf_btn.setVisibility(View.GONE);
            right_btn.setBackgroundColor(Tools.getColor(mActivity, R.color.transparent));

            final LinearLayout llBtn = (LinearLayout) findViewById(R.id.llBtn);
            // Clicks on the row act as the right button, and the right listener is handed the row
            // view rather than the button.
            llBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before anything else so a quick second tap cannot
                    // call the listener twice.
                    right_btn.setEnabled(false);
                    if (mActivity != null) {
                        // Dismissal is skipped when the activity is finishing or the dialog is
                        // already gone; the listener is still called.
                        if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
                            dismiss();
                        }
                        if (l_rightBtn != null) {
                            l_rightBtn.onClick(v);
                        }
                    }
                }
            });
            // Switches the row between its pressed and normal drawables. Returning false lets the
            // button go on to handle the click itself.
            right_btn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            llBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ll_common_dlg_press));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            llBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ll_common_dlg_bg));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            letf_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    letf_btn.setEnabled(false);
                    if (mActivity != null) {
                        if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
                            dismiss();
                        }
                        if (l_leftBtn != null) {
                            l_leftBtn.onClick(v);
                        }
                    }
                }
            });
        }
        // Bound in both modes. In single-button mode, taps on the button itself come here rather
        // than through the row.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right_btn.setEnabled(false);
                if (mActivity != null) {
                    if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
                        dismiss();
                    }
                    if (l_rightBtn != null) {
                        l_rightBtn.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Works only once onCreate has assigned the buttons; calling it earlier does nothing.
     */
    public void setLeftBtnTvColor(int color) {
        if (letf_btn != null) {
            letf_btn.setTextColor(color);
        }
    }

    public void setRightBtnTvColor(int color) {
        if (right_btn != null) {
            right_btn.setTextColor(color);
        }
    }
}

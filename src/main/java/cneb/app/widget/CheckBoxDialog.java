/*
 * Shows a dialog with a title, two radio options and one or two buttons, used to choose between
 * two values such as gender. The constructors only store arguments. onCreate inflates the layout,
 * fills the texts, wires the buttons and applies the preset choice, so the views and
 * getSelectedGender work only after the dialog has been shown. Each button tap disables that
 * button, dismisses the dialog if its activity is still running, then forwards to the caller's
 * listener. With no left listener, the footer becomes a single right action whose whole button row
 * is clickable.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.Tools;

@SuppressLint("ResourceAsColor")
public class CheckBoxDialog extends Dialog {

    /**
     * Theme shared by every instance and passed to the Dialog superclass constructor.
     */
    private static int style = R.style.advertdialog;
    private String title, msg;
    private View.OnClickListener l_leftBtn;
    private View.OnClickListener l_rightBtn;
    private String left_btn_text;
    private String right_btn_text;
    private Button letf_btn;
    private Button right_btn;
    private TextView title_tv;
    private Activity mActivity;
    /**性别option*/
    private RadioGroup genderRadio;
    private RadioButton radio01;
    private RadioButton radio02;
    private String radio01Text;
    private String radio02Text;

    /** 默认选中值:1,选中第一个;2,选中第二个*/
    private String whichBtn;
    private ScrollView dialog_scroll;
    private String TAG;

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Both option texts stay null here, so the radio buttons keep the labels given in the layout.
     */
    public CheckBoxDialog(Activity activity, String TAG, View.OnClickListener leftListener,
                          View.OnClickListener rightListener, String title, String msg, String left_btn_text,
                          String right_btn_text, String whichBtn) {
        super(activity, style);
        this.mActivity = activity;
        this.TAG = TAG;
        this.msg = msg;
        this.title = title;
        this.l_leftBtn = leftListener;
        this.l_rightBtn = rightListener;
        this.left_btn_text = left_btn_text;
        this.right_btn_text = right_btn_text;
        this.whichBtn = whichBtn;
    }

    /**
     * Same as the shorter form, but also supplies the two option labels that setRadioText applies.
     */
    public CheckBoxDialog(Activity activity, String TAG, View.OnClickListener leftListener,
                          View.OnClickListener rightListener, String title, String msg, String left_btn_text,
                          String right_btn_text, String whichBtn, String option01Text, String option02Text) {
        super(activity, style);
        this.mActivity = activity;
        this.TAG = TAG;
        this.msg = msg;
        this.title = title;
        this.l_leftBtn = leftListener;
        this.l_rightBtn = rightListener;
        this.left_btn_text = left_btn_text;
        this.right_btn_text = right_btn_text;
        this.whichBtn = whichBtn;
        this.radio01Text = option01Text;
        this.radio02Text = option02Text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkbox_dialog);
        // Taps outside the dialog do not close it; the buttons or the back key do.
        setCanceledOnTouchOutside(false);

        letf_btn = (Button) findViewById(R.id.checkbox_dialog_left);
        right_btn = (Button) findViewById(R.id.checkbox_dialog_right);
        title_tv = (TextView) findViewById(R.id.checkbox_dialog_title);

        letf_btn.setText(left_btn_text);
        right_btn.setText(right_btn_text);

        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }

        // Single-button mode hides the left button. It makes the right button transparent so the
        // llBtn row's pressed and normal drawables show through it.
        if (l_leftBtn == null) {
            letf_btn.setVisibility(View.GONE);
            right_btn.setBackgroundColor(Tools.getColor(mActivity, R.color.transparent));

            final LinearLayout llBtn = (LinearLayout) findViewById(R.id.llBtn);
            // Clicks on the row itself act as the right button, so the right listener receives the
            // row view, not the button.
            llBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled first so a second tap cannot fire the listener again
                    // while the dialog closes.
                    right_btn.setEnabled(false);
                    if (mActivity != null) {
                        // Dismissal is skipped if the activity is finishing or the dialog is no
                        // longer showing; the listener still runs either way.
                        if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
                            dismiss();
                        }
                        if (l_rightBtn != null) {
                            l_rightBtn.onClick(v);
                        }
                    }
                }
            });
            // Swaps the row background on press, and back on release or cancel. Returning false
            // lets the button still handle the touch as a normal click.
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
                        if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
                            dismiss();
                        }
                        if (l_leftBtn != null) {
                            l_leftBtn.onClick(v);
                        }
                    }
                }
            });
        }
        // Bound in both modes. In single-button mode, a tap on the button itself lands here rather
        // than in the row's listener.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right_btn.setEnabled(false);
                if (mActivity != null) {
                    if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
                        dismiss();
                    }
                    if (l_rightBtn != null) {
                        l_rightBtn.onClick(v);
                    }
                }
            }
        });

        genderRadio = (RadioGroup) findViewById(R.id.checkbox_radio_group);
        radio01 = (RadioButton) findViewById(R.id.checkbox_dialog_radio01);
        radio02 = (RadioButton) findViewById(R.id.checkbox_dialog_radio02);
        setRadioText();
        setRadioChecked();
    }

    /**
     * Returns "1" when the first option is checked and "2" otherwise, including when neither is
     * checked. genderRadio is assigned in onCreate, so this needs the dialog to have been created.
     */
    public String getSelectedGender(){
        String gender = "";
        if(genderRadio.getCheckedRadioButtonId() == R.id.checkbox_dialog_radio01){
            gender = "1";
        }else{
            gender = "2";
        }
        return gender;
    }

    /**
     * Takes effect only after onCreate has found the buttons; calls made earlier are ignored.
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

    /**
     * checkBox text
     */
    private void setRadioText() {
        if(radio01Text != null && !radio01Text.equals("")){
            radio01.setText("   "+radio01Text);
        }
        if(radio02Text != null && !radio02Text.equals("")){
            radio02.setText("   "+radio02Text);
        }
    }

    /**
     * 设置RadioButton是否选中
     */
    private void setRadioChecked() {
        if(whichBtn != null && !whichBtn.equals("")){
            if(whichBtn.equals("1")){
                radio01.setChecked(true);
            }else if(whichBtn.equals("2")){
                radio02.setChecked(true);
            }
        }
    }
}

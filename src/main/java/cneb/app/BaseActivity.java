/*
 * Base activity that other screens extend. It fixes the window to portrait with no title bar and
 * tints the status bar after each layout is set. It also wraps fragment transactions, one shared
 * loading dialog, a simple alert dialog and MobclickAgent session tracking. The title and back
 * views are looked up by fixed ids, so a subclass layout must contain base_top_title and
 * base_top_back before setTopTitle or showBack is called. Login state and the user name and id are
 * read from SharePersistent under the same keys BaseApplication uses.
 */
package cneb.app;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 基类activity
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Set by showBack and null until then. It is protected so subclasses can replace its click
     * handling.
     */
    protected View                              back;
    private LoadingDialog                       mLoadingDialog;
    /**
     * Cached by setTopTitle. showTopTitle and getTopTitleView rely on that call having been made
     * first; getTopTitleView returns null otherwise.
     */
    private TextView                            topTitle;
    /**
     * Holds the dialog built most recently by showToastDlg, so its confirm handler can dismiss it.
     */
    private CommonDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before any content is added. It runs here because
        // subclasses call setContentView after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Created once per activity and reused by every show and dismiss call below, so those must
        // not run before onCreate.
        mLoadingDialog = new LoadingDialog(this);
    }


    /*
     * 所有Activity在setContentView后，执行这里
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated, so every subclass gets the status bar color without
        // calling Tools itself.
        Tools.setStatusBarColor(this);
    }


    protected void setTopTitle(int textResid)
    {
        // Looked up again on each call, so it follows whichever layout is current. If the layout
        // lacks this id, the next line throws a NullPointerException.
        topTitle = (TextView) findViewById(R.id.base_top_title);
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText(getResources().getString(textResid));

    }


    protected void setTopTitle(String title)
    {
        topTitle = (TextView) findViewById(R.id.base_top_title);
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText(title);

    }


    /**
     * 添加fragment
     *
     * @param fragment
     * @param layoutId fragment所在的layout id
     */
    protected void addFragment(Fragment fragment, int layoutId)
    {
        // A null fragment is ignored without notice. The add is not put on the back stack, so Back
        // does not undo it, unlike replaceFragment.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(layoutId, fragment);
            // commit schedules the transaction rather than running it at once.
            ft.commit();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause below so the analytics agent can measure the time spent on each
        // screen.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause()
    {

        super.onPause();
        MobclickAgent.onPause(this);
    }


    protected void showBack()
    {
        back = findViewById(R.id.base_top_back);
        // The hit area is enlarged before the view is shown, so the small icon is easier to tap.
        Tools.expandReturnBtnTouchArea(back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Finishes this activity directly, without popping fragments from the back stack
                // first.
                finish();
            }
        });
    }


    /**
     * 显示该fragment
     *
     * @param fragment
     */
    protected final void showFragment(Fragment fragment)
    {
        // show and hide only change visibility. The fragment must already be added, for example
        // through addFragment.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(fragment);
            ft.commit();
        }
    }


    protected final void showTopTitle()
    {
        topTitle.setVisibility(View.VISIBLE);
    }


    protected final TextView getTopTitleView()
    {
        return topTitle;
    }


    /**
     * 隐藏该fragment
     *
     * @param fragment
     */
    protected final void hideFragment(Fragment fragment)
    {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(fragment);
            ft.commit();
        }
    }


    protected final void replaceFragment(Fragment fragment, int layoutId)
    {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(layoutId, fragment);
            // With a null name the entry can only be popped in order, so Back restores the
            // previous fragment.
            ft.addToBackStack(null);
            ft.commit();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onClick(View v)
    {

    }


    /*************************************************************************
     * 网络请求loading提示框部分
     ***********************************************************************/
    public final void showLoadingDialog()
    {
        // Both overloads set the text before showing, so a custom text from an earlier call never
        // carries over.
        mLoadingDialog.setTiShiYu("加载中…");
        mLoadingDialog.showLoading(this);
    }


    public final void showLoadingDialog(String text)
    {
        mLoadingDialog.setTiShiYu(text);
        mLoadingDialog.showLoading(this);
    }


    public final void dismissLoadingDialog()
    {
        mLoadingDialog.closeLoading();
    }


    public final void setOnLoadingDialogCancelListener(DialogInterface.OnCancelListener cancelListener)
    {
        // Forwarded to the shared dialog, so it stays in effect for every later showing until it
        // is replaced.
        mLoadingDialog.setOnCancelListener(cancelListener);
    }


    public final void setLoadingCancelable(boolean flag)
    {
        mLoadingDialog.setLoadingCancelable(flag);
    }


    /**
     * 用户是否登录
     *
     * @return
     */
    public final boolean isLogin()
    {
        return Tools.isLogin(this);
    }


    /**
     * 判断用户修改密码,判断密呀是否含有中文,空格，特殊字符
     *
     * @return boolean true 成功,false 失败
     */
    public boolean isModifyPwd(EditText newPasswordTextView, EditText confirmNewPasswordTextView)
    {
        // Checks run in order: allowed characters, then length, then match. Only the first and
        // third failures clear both fields; a length error keeps the input. For example, "abc
        // 12345" fails the character check because a space is outside [0-9a-zA-Z]. "abc123" passes
        // that check and fails on length at 6 characters.
        boolean result = false;
        String newPassword = newPasswordTextView.getText().toString();
        String confirmNewPassword = confirmNewPasswordTextView.getText().toString();
        if (!newPassword.matches("[0-9a-zA-Z]*")) {
            showToastDlg("您输入的密码包含特殊字符,请重新输入");
            newPasswordTextView.setText("");
            confirmNewPasswordTextView.setText("");
        }
        else if (newPassword.trim().length() < 8 || newPassword.trim().length() > 20) {
            showToastDlg("密码格式错误,请输入8-20位密码");
        }
        else if (!confirmNewPassword.equals(newPassword)) {
            showToastDlg("两次填写的密码不一致,请重新填写");
            newPasswordTextView.setText("");
            confirmNewPasswordTextView.setText("");
        }
        else {
            result = true;
        }
        return result;
    }


    public String getUserId_2()
    {
        // Returns an empty string rather than null when no user id is stored.
        return SharePersistent.getInstance().getString(this, "LOGIN_USER_ID", "");
    }



    public String getUserName()
    {
        return SharePersistent.getInstance().getString(this, "LOGIN_NAME", "");
    }

    //------------------------------改变光标-----------------

    public void setEtCursorColor(EditText et)
    {
        try {
            // Uses reflection on TextView's private cursor resource field. If the field is missing
            // or inaccessible, the exception is swallowed and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(et, R.drawable.et_cursor_bg);
        }
        catch (Exception ignored) {
        }

    }


    public void showToastDlg(String content)
    {
        // A new dialog is built on each call, and its confirm handler dismisses it through the
        // field.
        dialog = new CommonDialog(this, "", null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
            }
        }, "提示", content, "", "确认");
        dialog.show();
    }
}

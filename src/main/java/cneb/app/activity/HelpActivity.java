/*
 * Shows the static help layout with a title and a back button, each set after super.onCreate.
 */
package cneb.app.activity;

import android.os.Bundle;

import cneb.app.BaseActivity;
import cneb.app.R;

/**
 * 使用帮助（个人页“使用帮助”进入），静态说明文字
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTopTitle(R.string.help_title);
        showBack();
    }
}

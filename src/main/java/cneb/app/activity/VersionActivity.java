/*
 * Version screen with a hidden toggle: every tenth tap on btnDebug flips the global
 * Config.isOpenDebugToastLog flag, shows a toast naming the new state, and resets the tap count.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.view.View;

import cneb.app.BaseActivity;
import cneb.app.Config;
import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = VersionActivity.class.getSimpleName();
	/**
	 * Held per activity instance, so a new instance of this screen starts counting from zero.
	 */
	private int mOpenDebugLog = 0;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		showBack(); 
		setTopTitle(R.string.version_title_text);
		
		findViewById(R.id.btnDebug).setOnClickListener(this);
	}
	 
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	    switch (v.getId()) {
	        case R.id.btnDebug:
	            mOpenDebugLog++;
	            LogTools.d(TAG, mOpenDebugLog);
	            // Both branches reset the count to 0, so another ten taps flip the flag back.
	            if (mOpenDebugLog == 10) {
	                if (!Config.isOpenDebugToastLog) {
	                    mOpenDebugLog = 0;
	                    ToastUtils.showToast(this, "打开Toast 调试 log");
	                    Config.isOpenDebugToastLog = true;
	                } else {
	                    mOpenDebugLog = 0;
	                    ToastUtils.showToast(this, "关闭Toast 调试 log");
	                    Config.isOpenDebugToastLog = false;
	                }
	            }
	            break;
	    }
	}
}

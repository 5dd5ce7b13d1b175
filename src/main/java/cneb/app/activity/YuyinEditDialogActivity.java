/*
 * Full-width input screen that returns a typed name to its caller: onCreate lays out the view,
 * widens the window to the display width, then wires the save button to onClick. An empty entry
 * shows a toast and keeps the screen open; otherwise the text goes back in the "SAVE_NAME" extra
 * and the screen finishes.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.ToastUtils;

public class YuyinEditDialogActivity extends BaseActivity {
	private Button save;
	private EditText edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_yuyin_edit);
		initParams();
		initViews();
	}

	private void initViews() {
		save = (Button) findViewById(R.id.yuyin_window_save);
		edit = (EditText) findViewById(R.id.yuyin_window_edit);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String saveName = edit.getText().toString();
		if(TextUtils.isEmpty(saveName)){
			ToastUtils.showToast(getApplicationContext(), R.string.yuyin_please_write);
		}else {
			Intent intent = new Intent();
			intent.putExtra("SAVE_NAME", saveName);
			// Callers must read the "SAVE_NAME" extra rather than test for RESULT_OK.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	private void initParams() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is changed; the height and other window attributes keep what the theme
		// and layout gave them.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		
	}
}

/*
 * A Dialog that treats the back key on both key-down and key-up by hiding the soft keyboard and
 * cancelling itself. Every other key goes through the normal dispatch. The context it is built
 * with is cast to Activity on back, so it must be an Activity.
 */
package cneb.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import cneb.app.utils.Tools;

public class MyDialog extends Dialog {

	private Context mContext;

	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = true;
		int keyCode = event.getKeyCode();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Cancelling on ACTION_DOWN already consumes the press. The following ACTION_UP
			// cancels the now-closed dialog a second time.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getAction() == KeyEvent.ACTION_UP)) {
				Tools.closeKeyboard((Activity) mContext);//这里需要关闭输入法
				cancel();
			} else {
				res = super.dispatchKeyEvent(event);
			}
			break;
		default:
			res = super.dispatchKeyEvent(event);
			break;
		}
		return res;
	}
}

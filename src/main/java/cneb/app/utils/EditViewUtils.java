/*
 * Attaches TextWatchers to an EditText that keep a typed number within a range. When the typed
 * value crosses a bound, they show a toast and rewrite the text. The int overload handles ages and
 * checks both bounds. The float overload handles heights in metres and clamps to the maximum and
 * to zero. Passing -1 for either bound turns the checks off.
 */
package cneb.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class EditViewUtils {

	/**
	 * 设置最大和最小区间
	 * 
	 * @param min_mark
	 *            最小数值
	 * @param max_mark
	 *            最大数值
	 * @param et
	 *            编辑框
	 * @param mContext
	 *            上下文对象
	 */
	public static void setRegion(final EditText et, final Context mContext,
			final int min_mark, final int max_mark) {
		// Each call adds one more watcher, so calling this twice on the same field applies both.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Works only once the edit position is past index 1, meaning from the third
				// character on; the setText here runs the watcher again with the new text.
				if (start > 1) {
					if (min_mark != -1 && max_mark != -1) {
						int num = Integer.parseInt(s.toString());
						if (num > max_mark) {
							et.setText(String.valueOf(max_mark));
						} else if (num < min_mark) {
							String.valueOf(min_mark);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				return;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field never triggers a correction.
				if (s != null && !s.toString().equals("")) {
					if (min_mark != -1 && max_mark != -1) {
						// Text that won't parse leaves tmpInt at 0, and that 0 is then checked
						// against the bounds like a typed 0.
						int tmpInt = 0;
						try {
							tmpInt = Integer.parseInt(s.toString());

						} catch (NumberFormatException e) {
						}
						// With max 120, typing "150" shows the toast and sets "120"; the nested
						// watcher call then sees 120, which is in range, so it stops.
						if (tmpInt > max_mark) {
							Toast.makeText(mContext, "年龄不能超过" + max_mark + "岁",
									Toast.LENGTH_SHORT).show();
							et.setText(String.valueOf(max_mark));
						}
						// 位数还不到最小值的位数时可能还在输入，先不按最小值改
						if (tmpInt < min_mark && s.length() >= String.valueOf(min_mark).length()) {
							// With min 18, "1" has fewer digits than "18" and is left alone, while
							// "15" has two digits and is below 18, so it is reset to "18".
							Toast.makeText(mContext, "年龄不能小于" + min_mark + "岁",
									Toast.LENGTH_SHORT).show();
							et.setText(String.valueOf(min_mark));
						}
					}
				}
			}

		});
	}

	/**
	 * 设置最大和最小区间
	 * 
	 * @param min_mark
	 *            最小数值
	 * @param max_mark
	 *            最大数值
	 * @param et
	 *            编辑框
	 * @param mContext
	 *            上下文对象
	 */
	public static void setRegion(final EditText et, final Context mContext,
			final float min_mark, final float max_mark) {
		// Same structure as the int overload, with values parsed as floats.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					if (min_mark != -1 && max_mark != -1) {
						float num = Float.parseFloat(s.toString());
						if (num > max_mark) {
							et.setText(String.valueOf(max_mark));
						} else if (num < min_mark) {
							String.valueOf(min_mark);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				return;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					if (min_mark != -1 && max_mark != -1) {
						// Text that won't parse leaves tmpFloat at 0, which passes both checks, so
						// nothing is changed.
						float tmpFloat = 0;
						try {
							tmpFloat = Float.parseFloat(s.toString());

						} catch (NumberFormatException e) {
						}
						// With max 2.5, typing "3" shows the toast and sets "2.5".
						if (tmpFloat > max_mark) {
							Toast.makeText(mContext, "身高不能超过" + max_mark + "米",
									Toast.LENGTH_SHORT).show();
							et.setText(String.valueOf(max_mark));
						}
						// The lower check uses 0, not min_mark; min_mark only acts to turn the
						// checks on. Typing "-1" becomes "0".
						if (tmpFloat < 0) {
							Toast.makeText(mContext, "身高不能小于0米",
									Toast.LENGTH_SHORT).show();
							et.setText(String.valueOf(0));
						}
					}
				}
			}

		});
	}

}

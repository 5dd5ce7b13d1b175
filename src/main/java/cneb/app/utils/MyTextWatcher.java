/*
 * Reformats the field on every edit by removing all spaces and inserting them again after the
 * third and seventh characters.
 */
package cneb.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入时按 3 4 4 分隔显示，如 "138 0000 0000"（使用方取值时去掉空格）
 */
public class MyTextWatcher implements TextWatcher {
    private EditText mEditText;
    private boolean mFormatting;

    public MyTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String text = s.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Example: 13800000000 becomes 138 0000 0000. There is no length cap, so a twelfth
            // character simply follows the last group.
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(text.charAt(i));
        }
        // Rewriting only when the text differs keeps the edit from being replaced when it is
        // already formatted.
        if (!sb.toString().equals(s.toString())) {
            // 自己的 setText 会再次回调，此时跳过
            mFormatting = true;
            mEditText.setText(sb);
            // setText resets the cursor, so it is moved to the end, even when the user was editing
            // in the middle of the number.
            mEditText.setSelection(mEditText.length());
            mFormatting = false;
        }
    }
}

// Stand-in for the iflytek speech SDK (com.iflytek.cloud): no cloud account is needed.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}

// Stand-in for the iflytek speech SDK's dictation dialog (com.iflytek.cloud.ui): the app only builds it
// (and dictates through SpeechRecognizer), so it only reports a ready engine on the main looper.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {
    public RecognizerDialog(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
    }
}

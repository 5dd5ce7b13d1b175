// Stand-in for the iflytek dictation recogniser (com.iflytek.cloud): the "heard" words are the value "words" in
// stubs/iflytek.properties (working directory). startListening returns 0 and then, on the main looper, calls
// onBeginOfSpeech, onEndOfSpeech and onResult with iflytek's result JSON {"sn":1,"ls":true,"ws":[{"cw":[{"w":...}]}]},
// isLast true. cancel() drops what is not delivered yet.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SpeechRecognizer {
    private final Handler main = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Properties p = new Properties();
                try (Reader r = new InputStreamReader(new FileInputStream("stubs/iflytek.properties"), StandardCharsets.UTF_8)) {
                    p.load(r);
                } catch (IOException e) {
                    // no settings file: nothing is heard
                }
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":"
                        + JSONObject.quote(p.getProperty("words", "")) + "}]}]}"), true);
            }
        });
        return 0;
    }

    public void cancel() {
        main.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}

// Stand-in for the iflytek speech SDK (com.iflytek.cloud): a recognition error (the stand-in reports none).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public String getPlainDescription(boolean withCode) {
        return getMessage();
    }
}

// Stand-in for the iflytek speech SDK (com.iflytek.cloud): engine start result (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

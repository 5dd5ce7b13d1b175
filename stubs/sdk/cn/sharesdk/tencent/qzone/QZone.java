// Stand-in for ShareSDK's QQ sign-in platform (cn.sharesdk.tencent.qzone); see cn.sharesdk.framework.Platform.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public QZone(Context context) {
        super("QZone");
    }
}

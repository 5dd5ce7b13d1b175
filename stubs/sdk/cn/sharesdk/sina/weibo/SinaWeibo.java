// Stand-in for ShareSDK's Weibo sign-in platform (cn.sharesdk.sina.weibo); see cn.sharesdk.framework.Platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public SinaWeibo(Context context) {
        super("SinaWeibo");
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils): display settings type passed to BitmapLoadCallBack (the replacement passes null).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}

// Stand-in for xUtils 2 (com.lidroid.xutils): where a bitmap of the BitmapUtils replacement came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom { URI }

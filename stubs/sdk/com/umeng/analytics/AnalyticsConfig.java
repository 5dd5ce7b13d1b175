// Stand-in for umeng analytics (com.umeng.analytics): no statistics are sent.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setAppkey(String appkey) {
    }
}

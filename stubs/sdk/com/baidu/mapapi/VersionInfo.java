// Stand-in for the Baidu map SDK (com.baidu.mapapi): version texts of the stand-in.
package com.baidu.mapapi;

public class VersionInfo {
    public static String getApiVersion() {
        return "stand-in";
    }

    public static String getVersionDesc() {
        return "Baidu map stand-in (plain view, keeps overlays)";
    }
}

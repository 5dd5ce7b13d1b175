/*
 * Reads the app's channel string, kept hex-encoded and encrypted in a META-INF/CERTIFICATE entry
 * of the installed APK, and splits it into a code and a name. getChannelFromApk scans the APK as a
 * zip, decryptChannel hex-decodes and decrypts the text, and getChannel falls back to a built-in
 * default when nothing was found. The channel has the form code##name, with the name taken from
 * CHANNEL_PREFIX onward.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * 渠道号获取工具类
 */
public class ChannelTools {
    // 渠道信息前缀
    public static final String CHANNEL_PREFIX = "cneb";
    // 默认渠道信息
    private static final String defChannel = "WD0001##cneb_WD0001";
    private static final String TAG = ChannelTools.class.getSimpleName();

    // 禁止初始化
    private ChannelTools() {
    }

    /**
     * 获取渠道信息中的渠道code
     *
     * @param context
     * @return
     */
    public static String getChannelCode(Context context) {
        String ccode = null;
        try {
            String cappId = getChannel(context);
            // 渠道code为“##”之前的内容
            int ccode_start = cappId.indexOf("##");
            // Everything before the first ##, e.g. WD0001 from the default; without ##, substring
            // throws and the catch leaves null as the result.
            ccode = cappId.substring(0, ccode_start);
            LogTools.d(TAG, "渠道号：" + ccode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ccode;
    }

    /**
     * 获取渠道信息中的渠道名称（从渠道信息前缀开始截取）
     *
     * @param context
     * @return
     */
    public static String getChannelName(Context context) {
        String cappId = null;
        try {
            cappId = getChannel(context);
            int start = cappId.indexOf(CHANNEL_PREFIX);
            // From the first CHANNEL_PREFIX to the end, e.g. cneb_WD0001 from the default; if the
            // prefix is absent, substring(-1) throws and the whole channel string is returned.
            cappId = cappId.substring(start, cappId.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cappId;
    }

    /**
     * 获取渠道信息
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    private static String getChannel(Context context)
            throws PackageManager.NameNotFoundException {
        String chennel = null;
        // 从 apk 中获取
        chennel = getChannelFromApk(context);
        // An empty result, from no matching entry, a failed read or an empty entry, selects
        // defChannel.
        if (TextUtils.isEmpty(chennel)) {
            // 返回默认渠道信息
            chennel = defChannel;
        } else {
            System.out.println("apk包中meta-inf/CERTIFICATE：" + chennel);
        }
        return chennel;
    }

    /**
     * 从apk中获取渠道信息
     *
     * @param context
     * @return
     */
    private static String getChannelFromApk(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();// 获取到应用信息
        String sourceDir = appinfo.sourceDir;// 获取到当前应用的apk的安装路径
        String dir = "META-INF/";

        String key = dir + "CERTIFICATE";
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Entries are matched by prefix, so any name starting with META-INF/CERTIFICATE
                // counts; if several match, the last one read overwrites ret.
                if (entryName.startsWith(key)) {
                    long size = entry.getSize();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream((int) size);
                    BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(entry));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = bis.read(buffer, 0, buffer.length);
                        if (-1 == len) {
                            break;
                        }
                        bos.write(buffer, 0, len);
                    }
                    ret = new String(bos.toByteArray());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TextUtils.isEmpty(ret) ? "" : decryptChannel(ret);
    }

    /**
     * 解密被加密的渠道信息
     *
     * @param msg
     * @return
     */
    private static String decryptChannel(String msg) {
        String result;
        byte[] message = hexStringToBytes(msg);
        // The hex text is turned into bytes, passed to ChannelDES3Utils.decryptMode, and the
        // returned bytes are read as a default-charset string.
        byte[] myMsgArr = ChannelDES3Utils.decryptMode(message);
        result = new String(myMsgArr);
        return result;
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Two hex characters make one byte, so an odd trailing character is ignored; e.g. "3F"
        // gives 3 << 4 | 15 = 63. Upper-casing first lets lowercase digits match the table.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Returns the digit's position in the table, 0 to 15, or -1 for any other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}

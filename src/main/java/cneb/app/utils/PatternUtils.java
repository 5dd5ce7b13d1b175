/*
 * Validates mainland mobile numbers with one whole-string regex; null fails.
 */
package cneb.app.utils;

/**
 * 格式校验
 */
public class PatternUtils {

    /** 大陆手机号：1开头的11位数字 */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("1\\d{10}");
    }
}

/*
 * Checks the format and birth date of an ID number, and for 18-digit numbers also the weighted
 * check character. null, or any other length or pattern, returns false.
 */
package cneb.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号校验：15位，或18位（末位为 GB 11643 校验码）
 */
public class IdcardValidator {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODE = "10X98765432";

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.matches("\\d{15}")) {
            // Characters 6 to 11 hold the birth date as yyMMdd, so "19" is prefixed: 800101
            // becomes 19800101.
            return isDate("19" + idcard.substring(6, 12));
        }
        if (!idcard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHT[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODE, so remainder 0 needs '1' and remainder 2
        // needs 'X'. A lowercase x is accepted through toUpperCase.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODE.charAt(sum % 11)
                && isDate(idcard.substring(6, 14));
    }

    // 出生日期 yyyyMMdd 是否存在
    private static boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19800230 instead of rolling them
        // over. A new format is built on each call because SimpleDateFormat is not thread-safe.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}

/*
 * Formats id-derived timestamps and compares or ages date strings. compareDate and judgment24Date
 * both go through parse, which yields null for input it cannot read, and any null makes them
 * return false.
 */
package cneb.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具，接口中的时间形如 2016-7-5、2016-07-05 或 2016-07-05 12:00:00
 */
public class TimeTools {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * @param time 10位秒级时间戳的前9位（文章 id 中截取）
     * @return 发布时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(int time) {
        // Multiplying by 10000 restores the dropped last digit as zero and converts seconds to
        // milliseconds: 146771234 becomes 1467712340000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 10000L));
    }

    /** t1 晚于或等于 t2 返回 true，任一无法解析返回 false */
    public static boolean compareDate(String t1, String t2) {
        Date d1 = parse(t1);
        Date d2 = parse(t2);
        return d1 != null && d2 != null && !d1.before(d2);
    }

    /** 是否在24小时之内 */
    public static boolean judgment24Date(String dateStr) {
        Date date = parse(dateStr);
        // A time later than now gives a negative difference, so it also counts as within 24 hours.
        return date != null && System.currentTimeMillis() - date.getTime() < DAY;
    }

    private static Date parse(String str) {
        if (str == null) {
            return null;
        }
        // The full pattern is tried first, and a date-only string fails it and falls through to
        // the second. The single-letter M and d also read two-digit months and days.
        for (String pattern : new String[]{"yyyy-M-d HH:mm:ss", "yyyy-M-d"}) {
            try {
                return new SimpleDateFormat(pattern).parse(str.trim());
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }
}

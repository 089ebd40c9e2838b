// Stand-in for DateHelper of a private library (cn.zshu): times as "yyyy-MM-dd HH:mm:ss" text.
package cn.zshu.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    public static String getNow() {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * The time elapsed since time, in its largest whole unit, followed by suffix: "3分钟" + "前".
     * Text that is no such time comes back unchanged.
     */
    public static String cntTimeDifference(String time, String suffix) {
        Date then = parse(time);
        if (then == null) {
            return time;
        }
        long seconds = Math.max(0, (System.currentTimeMillis() - then.getTime()) / 1000);
        String elapsed;
        if (seconds < MINUTE) {
            elapsed = seconds + "秒";
        } else if (seconds < HOUR) {
            elapsed = seconds / MINUTE + "分钟";
        } else if (seconds < DAY) {
            elapsed = seconds / HOUR + "小时";
        } else if (seconds < MONTH) {
            elapsed = seconds / DAY + "天";
        } else if (seconds < YEAR) {
            elapsed = seconds / MONTH + "个月";
        } else {
            elapsed = seconds / YEAR + "年";
        }
        return elapsed + suffix;
    }

    /** -1 when time a is before time b, 1 when after, 0 when equal or either is no time. */
    public static int timeCompare(String a, String b) {
        Date first = parse(a);
        Date second = parse(b);
        if (first == null || second == null) {
            return 0;
        }
        return first.compareTo(second);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}

/* Stand-in for the attendance base application's user date settings: the user's date-time format
 * is yyyy-MM-dd HH:mm:ss and the system time zone is the default one. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class WTCInteDateUtil {

    public static SimpleDateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone();
    }

    /** The system time zone. */
    public static class SysTimeZone {

        public TimeZone getTimeZone() {
            return TimeZone.getDefault();
        }
    }
}

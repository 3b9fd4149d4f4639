/* Stand-in for the attendance base application's string helper, handing on to commons-lang3. */
package kd.wtc.wtbs.common.util;

public class WTCStringUtils extends org.apache.commons.lang3.StringUtils {
}

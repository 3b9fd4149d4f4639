/* Stand-in for the attendance base application's repackaged commons-lang3 StringUtils. */
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

/* Stand-in for the attendance base application's bill check kinds. */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    BUSTRIP
}

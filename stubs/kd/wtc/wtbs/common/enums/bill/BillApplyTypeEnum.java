/* Stand-in for the attendance base application's apply types (applytyperadio): "0" is the
 * applicant's own bill. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("0");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

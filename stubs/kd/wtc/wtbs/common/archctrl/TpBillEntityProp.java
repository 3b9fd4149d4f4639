/* Stand-in for the attendance base application's names of the trip bill fields that archive
 * control reads. */
package kd.wtc.wtbs.common.archctrl;

public class TpBillEntityProp {

    public String getAttFile() {
        return "attfile";
    }

    public String getEntryEntity() {
        return "entryentity";
    }

    public String getStartDate() {
        return "startdate";
    }
}

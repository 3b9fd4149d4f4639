/* Stand-in for the attendance base application's leave bill view: number and period. */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.Date;

public class VaBillVo {

    private final String billNo;
    private final Date startDate;
    private final Date endDate;

    public VaBillVo(String billNo, Date startDate, Date endDate) {
        this.billNo = billNo;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}

/* Stand-in for the attendance base application's bill types and their names. */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    EVECTIONBILL("出差"), EVECTIONBILLBATCH("批量出差");

    private final String billName;

    BillTypeEnum(String billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, "BillTypeEnum_" + name(), "wtc-wtbs-common");
    }
}

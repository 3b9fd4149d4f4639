/* Stand-in for the attendance base application's context of one checked entry row. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillEntityCheckContext {

    private final DynamicObject bill;
    private final DynamicObject entryRow;
    private final int index;
    private final String entryName;

    public UnifyBillEntityCheckContext(DynamicObject bill, DynamicObject entryRow, int index, String entryName) {
        this.bill = bill;
        this.entryRow = entryRow;
        this.index = index;
        this.entryName = entryName;
    }
}

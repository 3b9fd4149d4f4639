/* Stand-in for the attendance base application's batch bill messages. */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    public static String canNotOpBatchBIll(String opName) {
        return ResManager.loadKDString("批量提交的单据不能{0}。", "BatchBillKDString_0", "wtc-wtbs-common", opName);
    }
}

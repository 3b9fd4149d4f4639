/*
 * Data rule of a batch business trip bill: it needs at least one line, and every line needs an
 * attendance file and at least one trip segment.
 */
package kd.wtc.wtam.business.busitrip.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 批量出差申请单服务
 */
public final class BatchBusiTripService {

    /**
     * The instance holds no state, so the single eagerly created instance is shared.
     */
    private static final BatchBusiTripService INSTANCE = new BatchBusiTripService();

    private BatchBusiTripService() {
    }

    public static BatchBusiTripService getInstance() {
        return INSTANCE;
    }

    /**
     * 数据规则校验
     */
    public BillResponse checkDataRule(DynamicObject batchBillDy) {
        // Errors are collected rather than returned at the first one, so one call reports every
        // failing line.
        BillResponse response = new BillResponse();
        long billId = batchBillDy.getLong("id");
        DynamicObjectCollection lines = batchBillDy.getDynamicObjectCollection("entryentity");
        // With no lines this is the only error, because the loop below then does nothing.
        if (lines.isEmpty()) {
            response.addError(billId, ResManager.loadKDString("请至少填写一行出差明细。", "BatchBusiTripService_0", "wtc-wtam-business"));
        }
        for (int index = 0; index < lines.size(); index++) {
            DynamicObject line = lines.get(index);
            // Row numbers count from 1. A line that lacks both its file and its segments gets two
            // separate errors.
            if (line.getDynamicObject("attfile") == null) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请填写考勤档案。", "BatchBusiTripService_1", "wtc-wtam-business", index + 1));
            }
            if (line.getDynamicObjectCollection("subentryentity").isEmpty()) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请至少填写一段行程。", "BatchBusiTripService_2", "wtc-wtam-business", index + 1));
            }
        }
        return response;
    }
}

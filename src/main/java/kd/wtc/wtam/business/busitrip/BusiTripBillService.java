/*
 * Business trip bill helpers shared by the trip bill plug-ins: the header period taken from the
 * entries, and the legality check that a bill must pass before the trip rules run.
 */
package kd.wtc.wtam.business.busitrip;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @description: 出差单服务
 */
public final class BusiTripBillService {

    /**
     * The instance holds no state, so the one eagerly created instance is shared by every caller.
     */
    private static final BusiTripBillService INSTANCE = new BusiTripBillService();

    private BusiTripBillService() {
    }

    public static BusiTripBillService getInstance() {
        return INSTANCE;
    }

    /**
     * 设置表头起止时间：sdate 为分录最早开始时间，edate 为分录最晚结束时间
     */
    public void setMinStartAndMaxEnd(DynamicObject billDy) {
        // Both bounds start as null, so a bill with no entries, or with no dates on any entry,
        // gets null sdate and edate.
        Date minStart = null;
        Date maxEnd = null;
        for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
            Date start = entry.getDate("startdate");
            Date end = entry.getDate("enddate");
            // Null dates are skipped instead of stopping the scan. Example: entries 12-03 09:00 to
            // 12-05 18:00 and 12-07 09:00 to 12-07 17:00 give sdate 12-03 09:00 and edate 12-07
            // 17:00.
            if (start != null && (minStart == null || start.before(minStart))) {
                minStart = start;
            }
            if (end != null && (maxEnd == null || end.after(maxEnd))) {
                maxEnd = end;
            }
        }
        // Both header fields are always overwritten, even with null, so values set on the header
        // before this call are lost.
        billDy.set("sdate", minStart);
        billDy.set("edate", maxEnd);
    }

    /**
     * 合法性校验：需有考勤档案和至少一行分录，每行需有出差类型、开始和结束时间；来自 OpenAPI 时还需开始和结束方式
     */
    public BillResponse checkDataIsLegal(DynamicObject billDy, boolean fromOpenApi) {
        // Errors are collected rather than returned at the first one, so one call reports every
        // problem of the bill.
        BillResponse response = new BillResponse();
        long billId = billDy.getLong("id");
        if (billDy.getDynamicObject("attfile") == null) {
            response.addError(billId, ResManager.loadKDString("请填写考勤档案。", "BusiTripBillService_0", "wtc-wtam-business"));
        }
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
        // With no entries this is the only entry error, because the loop below then does nothing.
        if (entries.isEmpty()) {
            response.addError(billId, ResManager.loadKDString("请至少填写一行出差明细。", "BusiTripBillService_1", "wtc-wtam-business"));
        }
        for (int index = 0; index < entries.size(); index++) {
            DynamicObject entry = entries.get(index);
            // Messages number the rows from 1, so the entry at index 0 is reported as row 1.
            int rowNo = index + 1;
            if (entry.getDynamicObject("busitriptype") == null) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请填写出差类型。", "BusiTripBillService_2", "wtc-wtam-business", rowNo));
            }
            if (entry.getDate("startdate") == null) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请填写开始时间。", "BusiTripBillService_3", "wtc-wtam-business", rowNo));
            }
            if (entry.getDate("enddate") == null) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请填写结束时间。", "BusiTripBillService_4", "wtc-wtam-business", rowNo));
            }
            // Checked only for OpenAPI input; a row with either method empty gets one combined
            // message, not one per method.
            if (fromOpenApi && (HRStringUtils.isEmpty(entry.getString("startmethod")) || HRStringUtils.isEmpty(entry.getString("endmethod")))) {
                response.addError(billId, ResManager.loadKDString("第{0}行：请填写开始方式和结束方式。", "BusiTripBillService_5", "wtc-wtam-business", rowNo));
            }
        }
        return response;
    }
}

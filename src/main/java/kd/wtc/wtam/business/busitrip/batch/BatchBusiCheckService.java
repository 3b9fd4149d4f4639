/*
 * Quota interface of batch business trip bills: every trip bill uses quota for its attendance
 * file, recorded as one quota usage row (wtam_quotausage) per trip bill, which replaces the row the
 * bill had before.
 */
package kd.wtc.wtam.business.busitrip.batch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量出差申请额度服务
 */
public class BatchBusiCheckService {

    private final String appId;
    private final String authEntityId;

    public BatchBusiCheckService(String appId, String authEntityId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
    }

    /**
     * 批量出差申请单先转换为出差单，再调用额度
     */
    public void invokeQuotaInterface(DynamicObject[] batchBillDys, String opKey) {
        // The trip bills of all batch bills go into one list, one trip bill per line.
        List<DynamicObject> tpBillDys = new ArrayList<>();
        for (DynamicObject batchBillDy : batchBillDys) {
            tpBillDys.addAll(BatchBusiModelTransferUtil.transferBatchBusiEntryToBusiTrip(batchBillDy, -1, -1));
        }
        invokeQuotaInterface(tpBillDys, opKey);
    }

    /**
     * 每张出差单一行额度使用记录：考勤档案、合计时长、单位和操作
     */
    public void invokeQuotaInterface(List<DynamicObject> tpBillDys, String opKey) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtam_quotausage");
        for (DynamicObject tpBillDy : tpBillDys) {
            long billId = tpBillDy.getLong("id");
            // Existing usage rows are found by bill id. The first one is reused, so calling this
            // again for the same bill updates its row instead of adding one; any further matches
            // are left untouched.
            DynamicObject[] oldDys = helper.loadDynamicObjectArray(new QFilter("billid", "=", billId).toArray());
            DynamicObject usageDy = oldDys.length > 0 ? oldDys[0] : helper.generateEmptyDynamicObject();
            // 与出差单合计一致：有天单位的行程即按天（天行程的时长加其余行程的折算天数），否则按小时
            String unit = "B";
            // Example: a day entry with triptime 2 and efftctime 16 and an hour entry with
            // triptime 8 and efftctime 1 give days 3 and hours 24. The unit is A, so total is 3.
            BigDecimal days = BigDecimal.ZERO;
            BigDecimal hours = BigDecimal.ZERO;
            for (DynamicObject entry : tpBillDy.getDynamicObjectCollection("entryentity")) {
                boolean isDay = "A".equals(entry.getString("unit"));
                // Once one entry is in days the unit stays A, whatever the order of the entries.
                unit = isDay ? "A" : unit;
                days = days.add(entry.getBigDecimal(isDay ? "triptime" : "efftctime"));
                hours = hours.add(entry.getBigDecimal(isDay ? "efftctime" : "triptime"));
            }
            // A bill with no entries is recorded with unit B and total 0.
            BigDecimal total = "A".equals(unit) ? days : hours;
            usageDy.set("billid", billId);
            usageDy.set("attfile", tpBillDy.getDynamicObject("attfile"));
            usageDy.set("total", total);
            usageDy.set("unit", unit);
            usageDy.set("opkey", opKey);
            // Each bill's row is saved with its own update call as soon as it is computed.
            helper.update(new DynamicObject[]{usageDy});
        }
    }
}

/* Stand-in for the attendance base application's trip bill check. Per entry: an end before its
 * start fails; triptime, efftctime, owndate and unit are filled from the dates and the unit (the
 * trip type's, store table wtbd_triptype: unit, else the entry's, else "A"; A = calendar days and
 * 8 hours a day, else elapsed hours and hours / 8 days); when checking warnings, an entry outside
 * the attendance file's work period (wtp_attfilebase: startdate, enddate) gives a warning. */
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BustripBillCheckService {

    private static final BigDecimal HOURS_OF_DAY = new BigDecimal(8);

    private final List<DynamicObject> billDys;
    private final WtcAbstractUnityBillOperator operator;
    private final UnifyBillApplyAttr applyAttr;

    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum billEnum, List<DynamicObject> billDys,
                                   WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr applyAttr) {
        this.billDys = billDys;
        this.operator = operator != null ? operator : new WtcAbstractUnityBillOperator() {
        };
        this.applyAttr = applyAttr;
    }

    public WtcAbstractUnityBillOperator getTpOperator() {
        return operator;
    }

    public BillResponse checkAll() {
        BillResponse response = new BillResponse();
        for (DynamicObject bill : billDys) {
            long billId = bill.getLong("id");
            Map<String, Object> attFile = MemoryStore.row("wtp_attfilebase", bill.getLong("attfile.id"));
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                Date start = entry.getDate("startdate");
                Date end = entry.getDate("enddate");
                if (start == null || end == null) {
                    continue;
                }
                if (end.before(start)) {
                    response.addError(billId, ResManager.loadKDString("第{0}行：结束时间不能早于开始时间。",
                            "BustripBillCheckService_0", "wtc-wtbs-business", i + 1));
                    continue;
                }
                fillTime(entry, start, end);
                if (applyAttr != null && applyAttr.isCheckWarning() && attFile != null && outside(attFile, start, end)) {
                    response.addWarning(billId, ResManager.loadKDString("第{0}行：出差时间不在考勤档案{1}的有效期内。",
                            "BustripBillCheckService_1", "wtc-wtbs-business", i + 1, attFile.get("number")));
                }
            }
        }
        return response;
    }

    private static void fillTime(DynamicObject entry, Date start, Date end) {
        Map<String, Object> tripType = MemoryStore.row("wtbd_triptype", entry.getLong("busitriptype.id"));
        String unit = tripType != null && tripType.get("unit") != null ? tripType.get("unit").toString() : entry.getString("unit");
        unit = unit == null || unit.isEmpty() ? "A" : unit;
        LocalDate startDay = day(start);
        BigDecimal tripTime;
        BigDecimal efftcTime;
        if ("A".equals(unit)) {
            tripTime = new BigDecimal(ChronoUnit.DAYS.between(startDay, day(end)) + 1);
            efftcTime = tripTime.multiply(HOURS_OF_DAY);
        } else {
            tripTime = new BigDecimal(end.getTime() - start.getTime()).divide(new BigDecimal(3600000), 2, RoundingMode.HALF_UP);
            efftcTime = tripTime.divide(HOURS_OF_DAY, 2, RoundingMode.HALF_UP);
        }
        entry.set("unit", unit);
        entry.set("triptime", tripTime);
        entry.set("efftctime", efftcTime);
        entry.set("owndate", Date.from(startDay.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean outside(Map<String, Object> attFile, Date start, Date end) {
        Object from = attFile.get("startdate");
        Object to = attFile.get("enddate");
        return from instanceof Date && day(start).isBefore(day((Date) from))
                || to instanceof Date && day(end).isAfter(day((Date) to));
    }
}

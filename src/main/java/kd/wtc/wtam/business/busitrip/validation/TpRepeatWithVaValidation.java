/*
 * Trip-versus-leave overlap check of one trip bill: an entry fails when, on one of the duty days
 * handed in, its period, a leave bill of the same attendance file and the day's shift all overlap.
 */
package kd.wtc.wtam.business.busitrip.validation;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * @description: 出差单和请假单的重复校验
 */
public final class TpRepeatWithVaValidation {

    /**
     * The bill is checked against the duty-day shifts in tuples and the leave bills in
     * vaBillVoInfoMap, which is keyed by attendance file id.
     */
    private final DynamicObject billDy;
    private final List<Tuple<DutyShift, Shift>> tuples;
    private final Map<Long, List<VaBillVo>> vaBillVoInfoMap;

    private TpRepeatWithVaValidation(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, Map<Long, List<VaBillVo>> vaBillVoInfoMap) {
        this.billDy = billDy;
        this.tuples = tuples;
        this.vaBillVoInfoMap = vaBillVoInfoMap;
    }

    public static TpRepeatWithVaValidation newInstance(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, Map<Long, List<VaBillVo>> vaBillVoInfoMap) {
        return new TpRepeatWithVaValidation(billDy, tuples, vaBillVoInfoMap);
    }

    public BillResponse validate(BillValidationParams params) {
        BillResponse response = new BillResponse();
        // A file with no leave bills has no key in the map, so the default empty list yields no
        // errors.
        List<VaBillVo> vaBillVos = vaBillVoInfoMap.getOrDefault(billDy.getLong("attfile.id"), Collections.emptyList());
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entries.size(); index++) {
            DynamicObject entry = entries.get(index);
            for (VaBillVo vaBillVo : vaBillVos) {
                // One error is added for each pair of entry and overlapping leave bill, so an
                // entry that overlaps two leave bills gets two messages.
                if (overlapOnDuty(entry.getDate("startdate"), entry.getDate("enddate"), vaBillVo)) {
                    response.addError(billDy.getLong("id"), ResManager.loadKDString("第{0}行与请假单{1}的时间重叠。",
                            "TpRepeatWithVaValidation_0", "wtc-wtam-business", index + 1, vaBillVo.getBillNo()));
                }
            }
        }
        return response;
    }

    /**
     * 出差时段、请假时段与某一天的班次时段三者有交集
     */
    private boolean overlapOnDuty(Date start, Date end, VaBillVo vaBillVo) {
        // With no duty days handed in, nothing is ever reported as an overlap.
        for (Tuple<DutyShift, Shift> tuple : tuples) {
            Shift shift = tuple.getItem2();
            // The overlap is the span from the latest of the three starts to the earliest of the
            // three ends. Example: trip 08:00–18:00, leave 09:00–12:00 and shift 09:00–18:00 give
            // 09:00–12:00, so they overlap. Spans that only touch, where from equals to, do not
            // count.
            long from = Math.max(Math.max(start.getTime(), vaBillVo.getStartDate().getTime()), shift.getStart().getTime());
            long to = Math.min(Math.min(end.getTime(), vaBillVo.getEndDate().getTime()), shift.getEnd().getTime());
            if (from < to) {
                return true;
            }
        }
        return false;
    }
}

/* Stand-in for the attendance base application's trip period check: the stored trip bills
 * (wtam_busitripbill) of each attendance file, one duty day a day of the trip period, and overlap
 * of entries with those of other bills of the same file. */
package kd.wtc.wtbs.business.web.applybill.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BustripBillPeriodService {

    public BustripBillPeriodService(boolean isImport) {
    }

    /** Fills tpMap with each file's stored trip bills outside the operation; gives each file's duty days. */
    public Map<Long, List<Tuple<DutyShift, Shift>>> checkTpBillRepeat(ExtendedDataEntity[] dataEntities,
                                                                      Map<Long, List<VaBillVo>> vaMap,
                                                                      Map<Long, List<DynamicObject>> tpMap) {
        Set<Long> billIds = Arrays.stream(dataEntities).map(e -> e.getDataEntity().getLong("id")).collect(Collectors.toSet());
        Map<Long, Date[]> periods = new HashMap<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                Date start = entry.getDate("startdate");
                Date end = entry.getDate("enddate");
                if (start == null || end == null) {
                    continue;
                }
                Date[] period = periods.computeIfAbsent(bill.getLong("attfile.id"), key -> new Date[]{start, end});
                period[0] = start.before(period[0]) ? start : period[0];
                period[1] = end.after(period[1]) ? end : period[1];
            }
        }
        Map<Long, List<Tuple<DutyShift, Shift>>> shifts = new HashMap<>();
        for (Map.Entry<Long, Date[]> period : periods.entrySet()) {
            tpMap.put(period.getKey(), MemoryStore.query("wtam_busitripbill", new QFilter("attfile.id", "=", period.getKey()))
                    .stream().filter(bill -> !billIds.contains(bill.getLong("id"))).collect(Collectors.toList()));
            List<Tuple<DutyShift, Shift>> days = new ArrayList<>();
            LocalDate last = day(period.getValue()[1]);
            for (LocalDate day = day(period.getValue()[0]); !day.isAfter(last); day = day.plusDays(1)) {
                Date dayStart = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
                Date dayEnd = Date.from(day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
                days.add(new Tuple<>(new DutyShift(dayStart), new Shift(dayStart, dayEnd)));
            }
            shifts.put(period.getKey(), days);
        }
        return shifts;
    }

    /** Fails when an entry overlaps an entry of another trip bill of the same file, stored or in the batch. */
    public BillResponse checkAllOfRepeat(DynamicObject bill, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId,
                                         Map<Long, List<DynamicObject>> tpMap, Map<Long, List<DynamicObject>> attFileToBustripMap) {
        List<DynamicObject> others = new ArrayList<>(tpMap.getOrDefault(attFileBoId, new ArrayList<>()));
        others.addAll(attFileToBustripMap.getOrDefault(attFileBoId, new ArrayList<>()));
        BillResponse response = new BillResponse();
        List<DynamicObject> entries = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            for (DynamicObject other : others) {
                if (other == bill || other.getLong("id") == bill.getLong("id") || other.getBoolean("isnottrip")) {
                    continue;
                }
                boolean overlap = other.getDynamicObjectCollection("entryentity").stream()
                        .anyMatch(o -> entry.getDate("startdate").before(o.getDate("enddate"))
                                && o.getDate("startdate").before(entry.getDate("enddate")));
                if (overlap) {
                    response.addError(bill.getLong("id"), ResManager.loadKDString("第{0}行与出差单{1}的出差时间重叠。",
                            "BustripBillPeriodService_0", "wtc-wtbs-business", i + 1, other.getString("billno")));
                }
            }
        }
        return response;
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}

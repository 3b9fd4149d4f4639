/*
 * Runs the trip bill checks for a batch business trip bill or for its trip-info dialog. The trip
 * bills are built from the lines (or from the dialog lines, one trip each), each one gets the
 * legality check, the discarded attendance file check, the common trip check and the overlap check
 * against stored trip bills and the other built bills of its file, and the result records the
 * failed line ids, the messages with their line number, the warnings and the trip bill of each
 * line id. A change also needs a matching change setting and is limited to the edited line.
 */
package kd.wtc.wtam.business.busitrip.batch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 批量出差申请校验分发服务
 */
public class BatchBusiCheckDispatchService {

    /**
     * appId and authEntityId are handed to the UnifyBillApplyAttr that every check call builds.
     */
    private final String appId;
    private final String authEntityId;
    private final long orgId;
    private final long adminOrgId;
    /**
     * 本次校验构建的出差单
     */
    private final List<DynamicObject> checkBillDys = new ArrayList<>();

    public BatchBusiCheckDispatchService(String appId, String authEntityId, long orgId, long adminOrgId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
        this.adminOrgId = adminOrgId;
    }

    /**
     * The live list is returned, and it grows with each check call on this instance, so a caller
     * sees the trip bills of every check made so far.
     */
    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    /**
     * 批量申请校验：全部明细行
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject batchBillDy, String opKey) {
        // -1 for both the line and the segment index means every line and every segment is
        // converted.
        List<DynamicObject> tpBillDys = BatchBusiModelTransferUtil.transferBatchBusiEntryToBusiTrip(batchBillDy, -1, -1);
        // The batch bill's lines are passed so that each failure can be reported with the row
        // number of its line.
        return check(tpBillDys, batchBillDy.getDynamicObjectCollection("entryentity"), opKey, false);
    }

    /**
     * 批量变更校验：编辑行（-1 为全部），且需匹配变更设置
     */
    public BatchBillCheckResult checkChange(DynamicObject batchBillDy, int editRowIndex, String opKey) {
        // editRowIndex limits the conversion to that one line, with all its segments; -1 converts
        // every line.
        List<DynamicObject> tpBillDys = BatchBusiModelTransferUtil.transferBatchBusiEntryToBusiTrip(batchBillDy, editRowIndex, -1);
        return check(tpBillDys, batchBillDy.getDynamicObjectCollection("entryentity"), opKey, true);
    }

    /**
     * 出差信息弹窗校验：每行一段行程，组织缺省取主单据
     */
    public BatchBillCheckResult checkBatchBusiInfo(DynamicObject batchBusiInfoDy, DynamicObject mainBillDy, int editRowIndex) {
        // The helper is used only to create empty trip bills of the wtam_busitripbill type.
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtam_busitripbill");
        DynamicObject org = batchBusiInfoDy.getDynamicObject("org");
        // The dialog's own org wins; the main bill's org is used only when the dialog has none,
        // and both missing leaves org null.
        if (org == null && mainBillDy != null) {
            org = mainBillDy.getDynamicObject("org");
        }
        DynamicObjectCollection lines = batchBusiInfoDy.getDynamicObjectCollection("entryentity");
        List<DynamicObject> tpBillDys = new ArrayList<>(lines.size());
        for (DynamicObject line : lines) {
            DynamicObject tpBillDy = helper.generateEmptyDynamicObject();
            // The line id becomes both the trip bill id and its single entry id, which is what
            // lets check key errors by line id and find the row number again.
            tpBillDy.set("id", line.getLong("id"));
            tpBillDy.set("org", org);
            tpBillDy.set("attfile", line.getDynamicObject("attfile"));
            // The dialog has only one file field, so it fills both attfile and attfilebasef7.
            tpBillDy.set("attfilebasef7", line.getDynamicObject("attfile"));
            DynamicObject entry = tpBillDy.getDynamicObjectCollection("entryentity").addNew();
            entry.set("id", line.getLong("id"));
            for (String field : new String[]{"busitriptype", "startdate", "enddate", "startmethod", "endmethod"}) {
                entry.set(field, line.get(field));
            }
            // With one entry, sdate and edate become that entry's start and end.
            BusiTripBillService.getInstance().setMinStartAndMaxEnd(tpBillDy);
            tpBillDys.add(tpBillDy);
        }
        // The dialog always checks with op key "save" and never as a change.
        return check(tpBillDys, lines, "save", false);
    }

    private BatchBillCheckResult check(List<DynamicObject> tpBillDys, DynamicObjectCollection lines, String opKey, boolean isChange) {
        // The bills are recorded before checking, so getCheckBillDys also holds bills that fail.
        checkBillDys.addAll(tpBillDys);
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setEntityNumber("wtam_busitripbill");
        applyAttr.setOpKey(opKey);
        applyAttr.setBillDys(tpBillDys);
        applyAttr.setCheckWarning(BillCommonService.getInstance().needCheckWorkExp(tpBillDys, opKey));
        BatchBillCheckResult result = new BatchBillCheckResult();
        Map<Long, List<String>> legalErrors = new HashMap<>(16);
        // The legality check runs in non-OpenAPI mode, so start and end methods are not required
        // here. Results are keyed by id, so two bills with the same id share the later bill's
        // entry.
        tpBillDys.forEach(dy -> legalErrors.put(dy.getLong("id"), BusiTripBillService.getInstance().checkDataIsLegal(dy, false).getMessage()));
        // Only bills with no legality errors take part in the discarded-file lookup and the
        // overlap preparation.
        List<DynamicObject> legalDys = tpBillDys.stream().filter(dy -> legalErrors.get(dy.getLong("id")).isEmpty()).collect(Collectors.toList());
        // 考勤档案作废判断与出差期间重复判断，同批的出差单按考勤档案分组
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getAttFileBoDyList(
                legalDys.stream().map(dy -> dy.getLong("attfile.id")).collect(Collectors.toSet()));
        BustripBillPeriodService periodService = new BustripBillPeriodService(false);
        Map<Long, List<DynamicObject>> tpMap = new HashMap<>(16);
        // The repeat preparation runs once for all legal bills together; its result is read per
        // attendance file, and tpMap is passed on to each checkAllOfRepeat call.
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = periodService.checkTpBillRepeat(
                legalDys.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new), new HashMap<>(16), tpMap);
        // Bills whose file is discarded are left out of the grouping, so the overlap check never
        // compares a bill with a bill of a discarded file.
        Map<Long, List<DynamicObject>> attFileToBustripMap = legalDys.stream()
                .filter(dy -> !discardAttFileBoIdMap.containsKey(dy.getLong("attfile.id")))
                .collect(Collectors.groupingBy(dy -> dy.getLong("attfile.id")));
        // Every built bill is visited, including illegal ones, so each line id gets an entry in
        // the data map and either a failure or its warnings.
        for (DynamicObject tpBillDy : tpBillDys) {
            long lineId = tpBillDy.getLong("id");
            long attFileBoId = tpBillDy.getLong("attfile.id");
            result.getMapOfDataById().put(lineId, tpBillDy);
            // Copying keeps the additions below out of the list held in legalErrors.
            List<String> errors = new ArrayList<>(legalErrors.get(lineId));
            // Each later check runs only if all earlier ones passed, so a line reports errors from
            // the first failing stage alone: legality, discarded file, common check, overlap, then
            // change setting.
            if (errors.isEmpty() && discardAttFileBoIdMap.containsKey(attFileBoId)) {
                errors.add(BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.EVECTIONBILL.getBillName(), discardAttFileBoIdMap.get(attFileBoId)));
            }
            // The response stays empty unless the common check runs, so warnings come only from
            // that check.
            BillResponse response = new BillResponse();
            if (errors.isEmpty()) {
                // Each bill goes through the common check alone, in a list of one, with the shared
                // apply attributes.
                response = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                        WTCCollections.modifiableList(tpBillDy), null, applyAttr).checkAll();
                errors.addAll(response.getMessage());
            }
            if (errors.isEmpty()) {
                errors.addAll(periodService.checkAllOfRepeat(tpBillDy, shiftInfo.get(attFileBoId), attFileBoId, tpMap, attFileToBustripMap).getMessage());
            }
            if (errors.isEmpty() && isChange && !couldChange(tpBillDy, applyAttr)) {
                errors.add(ResManager.loadKDString("该{0}单不允许变更。", "BatchBusiCheckDispatchService_1",
                        "wtc-wtam-business", BillTypeEnum.EVECTIONBILL.getBillName()));
            }
            // A line id not found among the lines yields row 0.
            int rowNo = rowNo(lines, lineId);
            if (!errors.isEmpty()) {
                result.getFailDataIds().add(lineId);
                errors.forEach(error -> result.getFailMessages().add(lineMessage(rowNo, error)));
            } else {
                // Warnings are added only for lines without errors; a failed line reports its
                // errors alone.
                response.getWarnings().values().forEach(warns -> warns.forEach(warn -> result.getWarnMessages().add(lineMessage(rowNo, warn))));
            }
        }
        return result;
    }

    /**
     * 至少一行分录匹配变更设置
     */
    private boolean couldChange(DynamicObject tpBillDy, UnifyBillApplyAttr applyAttr) {
        long attFileBoId = tpBillDy.getLong("attfile.id");
        // A bill with no entries can never be changed, since anyMatch on an empty stream is false.
        return tpBillDy.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(entry -> BustripEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.BUSTRIP, entry,
                        false, applyAttr).getMatchChangeSet() != null);
    }

    /**
     * A linear scan returns the first line with this id, numbered from 1, or 0 when no line has
     * it.
     */
    private static int rowNo(DynamicObjectCollection lines, long lineId) {
        for (int index = 0; index < lines.size(); index++) {
            if (lines.get(index).getLong("id") == lineId) {
                return index + 1;
            }
        }
        return 0;
    }

    private static String lineMessage(int rowNo, String message) {
        // Example: row 2 and message "X" give "明细第2行：X".
        return ResManager.loadKDString("明细第{0}行：{1}", "BatchBusiCheckDispatchService_0", "wtc-wtam-business", rowNo, message);
    }
}

/*
 * Validates the batch trip info form against the rule services and writes derived duration values
 * back onto each of its lines. Only the first data entity is checked. The parent bill and the
 * edited row are read from operate-option variables and passed, with the org context, to
 * BatchBusiCheckDispatchService. The bills it returns are matched to the form lines by line id.
 * Failing lines are flagged in "checksuccess", the failed ids are fed back, and every failure
 * message becomes an error on that one entity.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator.batch;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiCheckDispatchService;
import kd.wtc.wtam.common.constants.batch.BatchBusiInfoConstants;
import kd.wtc.wtam.common.model.BusiTimeTypeEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Description: 差旅单信息校验器
 */
public class BatchBusiInfoValidator extends AbstractValidator implements BatchBusiInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchBusiInfoValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Only the first entity is validated; any further entities in the same call are ignored.
        ExtendedDataEntity extendedDataEntity = dataEntities[0];
        this.beginValidate(extendedDataEntity);
    }

    /**
     * Builds the check context from the option variables and the form's own org fields, then runs
     * the check. It then copies duration fields from the first entry of each returned bill onto
     * the matching form line.
     */
    private void beginValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject batchBusiInfoDyn = extendedDataEntity.getDataEntity();
        OperateOption option = this.getOption();
        DynamicObject mainBillDy = null;
        if (option.containsVariable("parentbillmodel")) {
            String mainBillModelStr = option.getVariableValue("parentbillmodel");
            // The parent bill arrives as a Base64-serialized DynamicObject. Without the
            // "parentbillmodel" variable it stays null and the check runs without it.
            mainBillDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(mainBillModelStr);
        }
        int editRowIndex = -1;
        if (option.containsVariable("entryCurrentRowIndex")) {
            String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
            // Defaults to -1 when "entryCurrentRowIndex" is absent. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which stops validation.
            editRowIndex = Integer.parseInt(editRowIndexStr);
        }
        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        String authEntityId = "wtam_batchbusitrip";
        long orgId = batchBusiInfoDyn.getLong("org.id");
        long adminOrgId = batchBusiInfoDyn.getLong("adminorg.id");
        // An admin org id of 0 on the form means none was set, so the parent bill's admin org is
        // used when a parent bill is present.
        if (adminOrgId == 0L && mainBillDy != null) {
            adminOrgId = mainBillDy.getLong("adminorg.id");
        }
        BatchBusiCheckDispatchService batchBusiCheckDispatchService = new BatchBusiCheckDispatchService(appId, authEntityId, orgId, adminOrgId);
        // The result carries the failed line ids, the failure messages and one built bill per line
        // id.
        BatchBillCheckResult billCheckResult = batchBusiCheckDispatchService.checkBatchBusiInfo(batchBusiInfoDyn, mainBillDy, editRowIndex);
        List<Long> failDataIds = billCheckResult.getFailDataIds();
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();
        DynamicObjectCollection batchBusiInfoEntryDyns = batchBusiInfoDyn.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < batchBusiInfoEntryDyns.size(); index++) {
            DynamicObject batchBusiInfoEntryDyn = batchBusiInfoEntryDyns.get(index);
            // Compares the row position with the number of returned bills, not with the row id.
            // With 3 lines and 2 returned bills, the third line is marked unsuccessful and skipped
            // without a lookup.
            if (billDyMaps.size() <= index) {
                batchBusiInfoEntryDyn.set("checksuccess", false);
                continue;
            }
            long pkId = batchBusiInfoEntryDyn.getLong("id");
            // A failed line is flagged but not skipped, so its durations are still copied below.
            if (failDataIds.contains(pkId)) {
                batchBusiInfoEntryDyn.set("checksuccess", false);
            }
            DynamicObject billDy = billDyMaps.get(pkId);
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isNotEmpty(entries)) {
                DynamicObject entry = entries.get(0);
                BigDecimal eTrip = entry.getBigDecimal("triptime");
                BigDecimal eEfftc = entry.getBigDecimal("efftctime");
                String eUnit = entry.getString("unit");
                // 差旅时长
                batchBusiInfoEntryDyn.set("triptime", eTrip);
                // 出差日期
                batchBusiInfoEntryDyn.set("owndate", entry.getDate("owndate"));
                // 时长单位
                batchBusiInfoEntryDyn.set("unit", eUnit);
                // When the unit equals the DAY code, triptime fills busitimeday and efftctime
                // fills busitimehour. For any other unit the two values swap, so a triptime of 8
                // in another unit goes to busitimehour.
                boolean isDay = BusiTimeTypeEnum.DAY.getCode().equals(eUnit);
                // 天数
                batchBusiInfoEntryDyn.set("busitimeday", isDay ? eTrip : eEfftc);
                // 小时数
                batchBusiInfoEntryDyn.set("busitimehour", isDay ? eEfftc : eTrip);
            }
        }
        this.addFeedbackAndErrors(extendedDataEntity, billCheckResult, failDataIds);
    }

    /**
     * Feedback is sent before the error messages are added; building a set from the list drops
     * duplicate ids.
     */
    private void addFeedbackAndErrors(ExtendedDataEntity extendedDataEntity, BatchBillCheckResult billCheckResult, List<Long> failDataIds) {
        // 反馈本次校验失败的行ID
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), Sets.newHashSet(failDataIds));
        for (String message : billCheckResult.getFailMessages()) {
            this.addErrorMessage(extendedDataEntity, message);
        }
    }
}

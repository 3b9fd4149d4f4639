/*
 * Runs the rule checks for a batch trip application or change bill on save and copies each line's
 * computed trip duration back onto the bill. Only the first entity with no earlier validation
 * error is checked. BatchBusiTripService.checkDataRule gates it, then
 * BatchBusiCheckDispatchService runs either the apply check or the change check. The bills built
 * by that service are handed to the optional BatchBusiTripSaveOp for reuse, and the result is
 * mapped back to lines by line id. Failure messages become errors, failed ids are fed back, and
 * warnings are added only when the entity carries no error.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator.batch;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiCheckDispatchService;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiTripService;
import kd.wtc.wtam.common.constants.batch.BatchBusiKDStringHelper;
import kd.wtc.wtam.common.constants.batch.BatchBusiTripConstants;
import kd.wtc.wtam.opplugin.web.busitripbill.batchbill.BatchBusiTripSaveOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Description: 批量申请单保存时校验器
 */
public class BatchBusiSaveApplyValidator extends AbstractValidator implements BatchBusiTripConstants {

    /**
     * Null when built with the no-arg constructor; in that case the built bills are not passed on.
     */
    private BatchBusiTripSaveOp saveOp;

    public BatchBusiSaveApplyValidator(BatchBusiTripSaveOp saveOp) {
        this.saveOp = saveOp;
    }

    public BatchBusiSaveApplyValidator() {
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Drops entities already failed by earlier validators, judged from the validate errors
        // gathered so far.
        List<ExtendedDataEntity> successDataEntities = BatchBillUnifyService.getInstance().getSuccessDataEntities(this.getDataEntities(), this.getValidateContext().getValidateResults().getValidateErrors());
        // 全部失败时，无需校验
        if (WTCCollections.isNotEmpty(successDataEntities)) {
            this.beginValidate(successDataEntities.get(0));
        } else {
            OperateOption option = this.getOption();
            // When every entity has already failed, no rule check runs and the option variable
            // "not_check_biz_allfail" is set to "1" instead.
            option.setVariableValue("not_check_biz_allfail", "1");
        }
    }

    private void beginValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject batchBusiDy = extendedDataEntity.getDataEntity();
        // A failed data-rule check adds only its top message and returns. The dispatch checks,
        // line copying, feedback and warnings are all skipped.
        BillResponse billResponse = BatchBusiTripService.getInstance().checkDataRule(batchBusiDy);
        if (!billResponse.isSuccess()) {
            this.addErrorMessage(extendedDataEntity, billResponse.topErrMsg());
            return;
        }
        OperateOption option = this.getOption();
        boolean isChangeBill = batchBusiDy.getBoolean("ischangebill");
        // 调用规则工具, 校验
        String appId = BillCommonService.getInstance().getAppIdFromOp(option);
        String authEntityId = "wtam_batchbusitrip";
        long orgId = batchBusiDy.getLong("org.id");
        long adminOrgId = batchBusiDy.getLong("adminorg.id");
        BatchBusiCheckDispatchService batchBusiCheckDispatchService = new BatchBusiCheckDispatchService(appId, authEntityId, orgId, adminOrgId);
        BatchBillCheckResult billCheckResult;
        // Stays -1 for apply bills, so every line is processed below; only change bills read a row
        // index.
        int editRowIndex = -1;
        if (!isChangeBill) {
            // 校验批量申请单自身数据
            billCheckResult = batchBusiCheckDispatchService.checkBatchApply(batchBusiDy, this.getOperateKey());
        } else {
            // 批量变更单
            if (option.containsVariable("entryCurrentRowIndex")) {
                String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
                editRowIndex = Integer.parseInt(editRowIndexStr);
            }
            String opKey = this.getOperateKey();
            // Any edited row index of 0 or more forces the operation key to "save" for the change
            // check, whatever the real operate key is.
            if (editRowIndex > -1) {
                opKey = "save";
            }
            billCheckResult = batchBusiCheckDispatchService.checkChange(batchBusiDy, editRowIndex, opKey);
        }
        // 将构建的差旅单数据赋值于原操作插件，待数据保存时直接使用
        if (saveOp != null) {
            // Read after the check has run, because the dispatch service builds these bills while
            // checking.
            List<DynamicObject> checkBillDys = batchBusiCheckDispatchService.getCheckBillDys();
            saveOp.setBillDys(checkBillDys);
        }
        // 批量申请 单据校验处理
        List<Long> failDataIds = billCheckResult.getFailDataIds();
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();
        DynamicObjectCollection batchBusiInfoEntryDyns = batchBusiDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < batchBusiInfoEntryDyns.size(); index++) {
            // 循环赋值
            DynamicObject batchBusiInfoEntryDyn = batchBusiInfoEntryDyns.get(index);
            long pkId = batchBusiInfoEntryDyn.getLong("id");
            DynamicObject billDy;
            // With a row index, only that position is handled. For example, index 1 on a 3-line
            // bill updates just the second line and leaves the others unchanged.
            if (editRowIndex >= 0) {
                if (editRowIndex != index) {
                    continue;
                }
                // 全部直接按照编辑的行进行匹配
                billDy = billDyMaps.get(pkId);
            } else {
                billDy = billDyMaps.get(pkId);
            }
            if (billDy == null) {
                // A line without a built bill throws WTCBizException, which aborts the whole
                // validation instead of adding an error.
                throw new WTCBizException(BatchBusiKDStringHelper.exception());
            }
            long billId = billDy.getLong("id");
            // The failed id list is matched against the built bill's own id, while the map lookup
            // above uses the line id.
            if (failDataIds.contains(billId)) {
                // 本批量申请单明细行有校验失败， 直接跳过即可
                continue;
            }
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entries)) {
                continue;
            }
            DynamicObject entry = entries.get(0);
            String unit = entry.getString("unit");
            BigDecimal triptime = entry.getBigDecimal("triptime");
            batchBusiInfoEntryDyn.set("sumtriptime", triptime);
            batchBusiInfoEntryDyn.set("sumunit", unit);

            // 赋值子单据体字段数据
            DynamicObjectCollection subEntryEntityColl = batchBusiInfoEntryDyn.getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isNotEmpty(subEntryEntityColl)) {
                // 取首条数据进行赋值
                DynamicObject subEntryDy = subEntryEntityColl.get(0);
                subEntryDy.set("triptime", triptime);
                // The sub-entry's owndate takes the built entry's end date, not its owndate field.
                subEntryDy.set("owndate", entry.getDate("enddate"));
                subEntryDy.set("unit", unit);
            }
        }
        // 统一处理
        for (String message : billCheckResult.getFailMessages()) {
            this.addErrorMessage(extendedDataEntity, message);
        }
        // 反馈本次校验失败的行ID
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), Sets.newHashSet(failDataIds));

        // 单据警告信息；已经存在错误时，略过警告信息
        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        // getFalseDataEntities also includes entities failed by earlier validators, so those get
        // no warnings either.
        if (!falseDataEntities.contains(extendedDataEntity)) {
            for (String warnMessage : billCheckResult.getWarnMessages()) {
                this.addWarningMessage(extendedDataEntity, warnMessage);
            }
        }
    }
}

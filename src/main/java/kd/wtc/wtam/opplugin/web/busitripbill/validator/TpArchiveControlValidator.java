/*
 * Runs archive-control checks on business trip bills and turns the errors for each entry into
 * messages on that entry's bill. The discard operation is skipped entirely. For the audit and
 * archivectrlcheck operations, errors are collected into a caller-supplied map instead of
 * blocking. That happens only when setValidateMsgMap was called first and the operation option
 * allows auditing under archive control. In every other case each message becomes a fatal error on
 * its bill.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;

/**
 * @Description: 归档状态校验
 */
public class TpArchiveControlValidator extends AbstractValidator {

    /**
     * Caller-owned map of bill id to the messages collected for that bill; it is null unless set,
     * and a null map always leads to fatal errors.
     */
    private Map<Long, List<String>> validateMsgMap;

    @Override
    public void validate() {
        String opKey = this.getOperateKey();
        if ("discard".equals(opKey)) {
            return;
        }
        boolean isAudit = StringUtils.equalsAny(opKey, "audit", "archivectrlcheck");
        boolean allowAuditedInArchCtrl = false;
        if (isAudit) {
            // 归档控制下是否允许审核
            allowAuditedInArchCtrl = validateMsgMap != null
                    && InValidExBillService.getInstance().isAllowAuditedInArchCtrl(this.getOption());
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> tpBillDys = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(
                tpBillDys, new TpBillEntityProp(), this.getOperateKey());
        checkParam.setOpName(this.getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.EVECTIONBILL);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(this.getEntityKey());
        // The result is keyed by entry id, as the lookups below show; an empty result ends
        // validation with no messages.
        Map<Long, List<String>> errorMsgMap = BillArchiveControlService.newInstance(
                checkParam, null).validateBillsArchCtrl();
        if (WTCCollections.isEmpty(errorMsgMap)) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long billId = dataEntity.getLong("id");
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
            // Walks every entry of every bill and skips entries that have no messages.
            for (DynamicObject entryDy : entryColl) {
                long entryId = entryDy.getLong("id");
                List<String> errorMsgList = errorMsgMap.get(entryId);
                if (WTCCollections.isEmpty(errorMsgList)) {
                    continue;
                }
                if (isAudit && allowAuditedInArchCtrl) {
                    // 允许审核时，错误信息按单据暂存，不阻断操作
                    this.validateMsgMap.computeIfAbsent(billId, key -> new ArrayList<>()).addAll(errorMsgList);
                } else {
                    for (String errorMsg : errorMsgList) {
                        // Fatal errors block the operation for this bill.
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Must be called before validate for the collecting path to take effect; the caller reads the
     * filled map afterwards.
     */
    public void setValidateMsgMap(Map<Long, List<String>> validateMsgMap) {
        this.validateMsgMap = validateMsgMap;
    }
}

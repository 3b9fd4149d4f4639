/*
 * Checks that a single selected business trip bill may be changed, adding error messages to it
 * when it may not. validate() runs the checks in a fixed order and stops at the first blocking
 * failure: several bills selected, a batch-submitted bill, a no-trip bill, a bill that is not the
 * newest, no matching change setting, or a missing attendance file. The initiator check, the check
 * for a discarded attendance file and the archive check only add messages and let later checks
 * run. Most checks read the bill reloaded by id from "wtam_busitripbill", while the archive check
 * uses the submitted entities. couldChange walks the entry rows until one matches a change
 * setting.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description: 出差单变更校验器
 */
public class TpApplyChangeValidator extends HRCoreBaseBillValidator {

    @Override
    public void validate() {
        // Runs the base HR bill validation first, so its messages are reported alongside the ones
        // added here.
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The first entity is taken before the length check so that the multi-select error has an
        // entity to attach to; the array must therefore hold at least one entity.
        ExtendedDataEntity extendedDataEntity = dataEntities[0];
        // 如果选择了多条单据，提示只能选择单条单据进行变更
        if (dataEntities.length > 1) {
            addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                    "请选择一条单据变更。", "TpApplyChangeValidator_0", "wtc-wtam-opplugin"));
            // Returns without validating any of the selected bills.
            return;
        }

        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String applyType = dataEntity.getString("applytyperadio");
        // 不支持为批量提交的单据进行变更
        if ("2".equals(applyType)) {
            // A value of "2" in applytyperadio marks a batch-submitted bill, which cannot be
            // changed here.
            addErrorMessage(extendedDataEntity, BatchBillKDString.canNotOpBatchBIll(this.getOperationName()));
            return;
        }

        long id = dataEntity.getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        // The stored copy of the bill, loaded by id, is what the flag, change-setting, initiator
        // and attendance-file checks read.
        DynamicObject dynamicObject = helper.loadSingle(id);
        // 如果单据为无需出差，抛不能变更的错误
        if (dynamicObject.getBoolean("isnottrip")) {
            String errMsg = WTCBaseKDString.invalidNotChange();
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }

        boolean isNewBill = dynamicObject.getBoolean("isnewbill");
        // Only a bill flagged isnewbill may start a change; any other bill is reported as a
        // repeated change.
        if (!isNewBill) {
            String errMsg = BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.EVECTIONBILL.getBillName());
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }

        // 该出差单想要变更，至少匹配上一条变更设置
        if (!this.couldChange(dynamicObject)) {
            String errMsg = ResManager.loadKDString(
                    "该{0}单不允许变更。", "TpApplyChangeValidator_2", "wtc-wtam-formplugin", BillTypeEnum.EVECTIONBILL.getBillName());
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }

        // 发起人必须是单据的创建人
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        // The two initiator checks run only when the global setting enables bill business-type
        // checking at operation time; neither one returns, so the later checks still run.
        if (checkBillBusTypeOnOp) {
            long currUserId = RequestContext.get().getCurrUserId();
            // The current user counts as the creator only when their id equals the creator's base
            // data id; otherwise the bill was raised by someone else.
            boolean isCreateByMe = currUserId == WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "creator");
            String entityKey = this.getEntityKey();

            // On the standard bill form, a change is refused when the bill's attendance file
            // includes the current user but someone else created the bill.
            if (HRStringUtils.equals("wtam_busitripbill", entityKey)
                    && BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{dynamicObject})
                    && !isCreateByMe) {
                String errorMsg = ResManager.loadKDString(
                        "此单由他人代您发起，无法变更。", "TpApplyChangeValidator_3", "wtc-wtam-formplugin");
                addErrorMessage(extendedDataEntity, errorMsg);
            }

            // On the self-service form, a bill whose applytyperadio code is "1" (applied for by
            // another) is refused when the current user is not the creator.
            if (HRStringUtils.equals("wtam_busitripselfbill", entityKey)
                    && "1".equals(dynamicObject.getString("applytyperadio"))
                    && !isCreateByMe) {
                String errMsg = ResManager.loadKDString(
                        "不可在本人申请页面变更他人为我申请的单据。", "TpApplyChangeValidator_4", "wtc-wtam-formplugin");
                addErrorMessage(extendedDataEntity, errMsg);
            }
        }

        // 如果没有考勤档案，那么单据不允许发起变更
        DynamicObject attFileDy = dynamicObject.getDynamicObject("attfile");
        // Without an attendance file, the discard lookup below has no id, so validation ends here.
        if (attFileDy == null) {
            String errMsg = BillUnifyKDStringHelper.emptyAttFile(BillTypeEnum.EVECTIONBILL.getBillName());
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }

        // 如果考勤档案已失效，那么单据不允许发起变更
        long attFileBoId = attFileDy.getLong("id");
        Set<Long> attFileBoIds = Sets.newHashSet(attFileBoId);
        // The returned map holds only discarded files, keyed by file id with the file number as
        // value. For example, a result of {1001 -> "A001"} for id 1001 reports file A001 as not
        // effective, while a missing key passes.
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getAttFileBoDyList(attFileBoIds);
        String attFileNumber = discardAttFileBoIdMap.get(attFileBoId);
        if (HRStringUtils.isNotEmpty(attFileNumber)) {
            String errMsg =
                    BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.EVECTIONBILL.getBillName(), attFileNumber);
            addErrorMessage(extendedDataEntity, errMsg);
        }

        // 归档状态校验
        List<DynamicObject> btBillDys = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // The archive check receives the submitted data entities, which the earlier check limits
        // to one.
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(btBillDys, new TpBillEntityProp(),
                this.getOperateKey());
        checkParam.setOpName(this.getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.EVECTIONBILL);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(this.getEntityKey());
        Map<Long, Map<Long, List<String>>> billErrorMsgMap = BillArchiveControlService.newInstance(checkParam, null)
                .validateCurrentBillsArchCtrl(); // key：billId，value：entryId -> msgList
        long billId = dataEntity.getLong("id");
        // The service result is keyed by bill id, then by entry id, and holds that entry's
        // messages; a bill without archive errors has no key here.
        Map<Long, List<String>> entryErrorMsgMap = billErrorMsgMap.get(billId);
        if (WTCCollections.isNotEmpty(entryErrorMsgMap)) {
            DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
            Set<Long> entryIdSet = billEntryColl.stream()
                    .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            Set<Long> errorEntryIdSet = entryErrorMsgMap.keySet(); //  归档报错的entryId集合
            // 当归档控制字段配置在子单据上时，需要按照具体的行进行报错
            // 若归档控制字段配置在主单据上，会为单据的所有行报错，只报一个错误，不是每行都报
            // 以下判断是为了区分这种情况，是否是配置在主表上
            if (entryIdSet.size() == errorEntryIdSet.size() && errorEntryIdSet.containsAll(entryIdSet)) {
                Set<String> errorMsgSet = entryErrorMsgMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
                for (String errorMsg : errorMsgSet) {
                    addErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }

    }

    /**
     * Description: 校验是否可变更：能否有一行分录匹配上变更设置
     * @param dynamicObject
     * @return boolean
     */
    private boolean couldChange(DynamicObject dynamicObject) {
        // Builds one UnifyBillApplyAttr and reuses it for every row, swapping in a check context
        // that carries the row and its index. Each row gets its own BustripEntityCheckService. The
        // method returns true at the first row with a matching change setting and returns false
        // when no row matches or the entry collection is empty.
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        Long attfileBo = dynamicObject.getLong("attfile.id");
        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        String entityId = this.getEntityKey();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, entityId);
        applyAttr.setEntityNumber(this.getEntityKey());
        applyAttr.setOpKey(this.getOperateKey());
        applyAttr.setBillDys(WTCCollections.modifiableList(dynamicObject));
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject entryRow = entryEntity.get(index);
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(dynamicObject, entryRow, index, "entryentity"));
            BustripEntityCheckService billCommonCheckHelper = BustripEntityCheckService.createService(attfileBo, ApplyBillCheckEnum.BUSTRIP, entryRow, false, applyAttr);
            DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
            boolean isMatch = Objects.nonNull(matchChangeSet);
            if (isMatch) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Validates a batch of business trip bills for an operation in stages. It first drops entities
 * already marked false or failing the per-bill legality check. It then runs the common trip checks
 * bill by bill and the period repeat checks, using shift info built in one batch call. When its
 * rule is enabled, it also runs the trip-versus-leave overlap check. errorBillNoSet, keyed by bill
 * number, carries failures forward so later stages skip those bills. All errors are gathered into
 * one BillValidationResult and emitted together by outputError, and work-experience warnings
 * follow only for operations that come neither from import nor from OpenAPI.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.business.busitrip.validation.TpRepeatWithVaValidation;
import kd.wtc.wtam.business.busitrip.validation.service.TpRepeatWithVaService;
import kd.wtc.wtam.opplugin.web.busitripbill.validation.TpRepeatWithVaValidator;
import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillOpenApiService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationContextUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 出差单校验
 */
public class BusiTripBillValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOG = LogFactory.getLog(BusiTripBillValidator.class);
    /**
     * Helper bound to the wtam_busitripbill entity, created once when the class loads and shared
     * by all instances.
     */
    public static final HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtam_busitripbill");


    /**
     * No per-operation setup is needed, because validate builds all of its state in local
     * variables.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // With no entities in the operation there is nothing to validate and no messages are
        // added.
        if (extendedDataEntities == null || extendedDataEntities.length < 1) {
            return;
        }
        // 获取合法的待校验数据
        List<ExtendedDataEntity> extendedDataEntityList = this.getLegalCheckPassData();
        // If every entity was already false or failed the legality check, stop before any services
        // are built.
        if (WTCCollections.isEmpty(extendedDataEntityList)) {
            return;
        }
        // From here the batch calls see only the legal subset, while this.getDataEntities() still
        // returns every entity of the operation.
        extendedDataEntities = extendedDataEntityList.toArray(new ExtendedDataEntity[0]);
        String entityId = getEntityKey();

        OperateOption option = this.getOption();


        BillCommonService commonService = BillCommonService.getInstance();
        boolean isImport = commonService.isFromImport(option);
        boolean isFromOpenApi = commonService.isFromOpenApi(this.getOption());
        if(isFromOpenApi) {
            // This deliberately uses the full getDataEntities() array rather than the filtered
            // list, so attachment file info is set on every bill that came through the API.
            List<DynamicObject> billDyns = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                    .collect(Collectors.toList());
            BillOpenApiService.getInstance().setBillAttFileInfo(billDyns);
        }
        String appId = commonService.getAppIdFromOp(option);
        // Attachments are fetched for all entities, grouped by entity number, and handed to the
        // check services through applyAttr.
        Map<String, List<Map<String, Object>>> attachments = getAttachements();

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, entityId);
        applyAttr.setEntityNumber(this.getEntityKey());
        applyAttr.setOpKey(this.getOperateKey());

        List<DynamicObject> tpBillList = extendedDataEntityList.stream().map(obj -> obj.getDataEntity()).collect(Collectors.toList());
        // Collects, for each attendance file id, the bills in this batch that pass the discard
        // check; checkAllOfRepeat receives it so bills of the same person in one batch can be
        // compared.
        Map<Long, List<DynamicObject>> attFileToBustripMap = Maps.newHashMapWithExpectedSize(extendedDataEntityList.size());

        boolean checkWarn = commonService.needCheckWorkExp(tpBillList, this.getOperateKey());
        applyAttr.setBillDys(tpBillList);
        applyAttr.setCheckWarning(checkWarn);
        Map<String, DynamicObject> existBillInfo = null;
        // If an option were both import and OpenAPI, the later assignment makes OPENAPI the source
        // type.
        if(isImport) {
            applyAttr.setSourceType(BillSourceTypeEnum.IMPORT);
        }
        if(isFromOpenApi) {
            applyAttr.setSourceType(BillSourceTypeEnum.OPENAPI);
            // existBillInfo stays null unless the call is from OpenAPI, and it is read only under
            // that same flag in the loop below.
            existBillInfo = BillOpenApiService.getInstance().getExistBillInfo(this.getDataEntities(), "entryentity", "isnottrip");
        }


        applyAttr.setAttachments(attachments);
        // This batch-wide service exists to obtain the shared operator; the per-bill services
        // below reuse that operator instead of each building their own.
        BustripBillCheckService tpBillCheckService = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP, tpBillList, null, applyAttr);
        WtcAbstractUnityBillOperator tpOperator = tpBillCheckService.getTpOperator();
        Set<String> errorBillNoSet = Sets.newHashSetWithExpectedSize(tpBillList.size());

        //考勤档案历史作废判断
        Map<Long, String> discardAttFileBoIdMap = commonService.getDiscardAttFileBoId(extendedDataEntities);

        // The validation context must hold the operator and check type before any per-bill check
        // runs.
        BillValidationContextUtils.initParamsToContext(bizValidateContext, tpOperator, ApplyBillCheckEnum.BUSTRIP);

        // 出差公共校验
        Map<ExtendedDataEntity, BillResponse> tmpRespForWarn = new HashMap<>(16);
        BillValidationResult billValidationResult = new BillValidationResult();

        for (ExtendedDataEntity dataEntity : extendedDataEntityList) {
            if(isFromOpenApi) {
                // Change-check errors are added directly but do not put the bill number into
                // errorBillNoSet, so such a bill still goes through the later checks.
                List<String> errInfo = BillOpenApiService.getInstance().changeBillCheck(dataEntity, "entryentity", "isnottrip", existBillInfo);
                if(errInfo != null) {
                    for(String err : errInfo) {
                        this.addErrorMessage(dataEntity, err);
                    }
                }
            }



            DynamicObject formEntity = dataEntity.getDataEntity();
            if (LOG.isDebugEnabled()) {
                LOG.debug("BusiTripBillValidator.validate.formEntity:{}", formEntity);
            }
            // 考勤档案信息判断
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(formEntity, "attfile");
            // A bill whose attendance file id maps to a non-empty number gets an error, is marked
            // failed and skips every later step, including the grouping below.
            String attFileNumber = discardAttFileBoIdMap.get(attFileId);
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                this.addErrorMessage(dataEntity, BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.EVECTIONBILL.getBillName(), attFileNumber));
                errorBillNoSet.add(formEntity.getString("billno"));
                continue;
            }

            // Builds the group lazily; for example, two bills on file 7 leave attFileToBustripMap
            // with 7 mapped to a list of both.
            List<DynamicObject> list = attFileToBustripMap.get(attFileId);
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(4);
            }
            list.add(formEntity);
            attFileToBustripMap.put(attFileId, list);

            // Each bill is checked on its own single-item list but with the shared operator and
            // applyAttr.
            BustripBillCheckService billCommonCheckerService = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP, WTCCollections.modifiableList(formEntity), tpOperator, applyAttr);
            BillResponse billResponse = billCommonCheckerService.checkAll();
            // The response is kept even when it fails, because outputWarning later reads warning
            // state from the same object.
            tmpRespForWarn.put(dataEntity, billResponse);
            if (!billResponse.isSuccess()) {
                errorBillNoSet.add(formEntity.getString("billno"));
            }
            // Called with false here and with true in outputWarning, where the returned strings
            // become warnings; the response is then merged into the batch result.
            BillValidationService.formatErrorMsg(billResponse, formEntity, false);
            BillValidateOutputInfoService.collectBillValidationResult(billValidationResult, billResponse);
        }
        LOG.info("BusiTripBillValidator.validate.a4=:{}", System.currentTimeMillis());

        //出差期间重复判断
        BustripBillPeriodService bustripBillPeriodService = new BustripBillPeriodService(isImport);
        // 考勤档案 key 的请假单集合
        Map<Long, List<VaBillVo>> vaMap = Maps.newHashMapWithExpectedSize(extendedDataEntityList.size());

        // 校验出差单和请假单的重复
        boolean checkTpRepeatWithVa = tpOperator.getBizRuleConfig().canDoRun(TpRepeatWithVaValidator.class.getName());
        // Stays empty when the rule is off; it is read only inside the checkTpRepeatWithVa branch.
        Map<Long, List<VaBillVo>> vaBillVoInfoMap = new HashMap<>();
        if (checkTpRepeatWithVa) {
            TpRepeatWithVaService tpRepeatWithVaService = new TpRepeatWithVaService();
            // Leave bills are looked up once for the whole legal subset, not per bill.
            vaBillVoInfoMap = tpRepeatWithVaService.getVaBillVoInfoMap(extendedDataEntityList.toArray(new ExtendedDataEntity[0]));
        }
        BillValidationParams billValidationParams = new BillValidationParams(tpOperator, ApplyBillCheckEnum.BUSTRIP);

        Map<Long, List<DynamicObject>> tpMap = Maps.newHashMapWithExpectedSize(extendedDataEntityList.size());
        // Returns shift tuples keyed by attendance file id and receives the initially empty vaMap
        // and tpMap, which checkAllOfRepeat later reads.
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = bustripBillPeriodService.checkTpBillRepeat(extendedDataEntities, vaMap, tpMap);

        // 调用区间合并和重复校验方法
        for (ExtendedDataEntity dataEntity : extendedDataEntityList) {
            DynamicObject billDy = dataEntity.getDataEntity();
            // 排除非出差及已校验不通过的数据
            if (billDy.getBoolean("isnottrip") || errorBillNoSet.contains(billDy.getString("billno"))) {
                continue;
            }
            // 获取考勤档案ID
            long attFileBoId = billDy.getLong("attfile.id");
            // 获取天班次信息列表
            List<Tuple<DutyShift, Shift>> tuples = shiftInfo.get(attFileBoId);
            // A bill with no shift info for its attendance file is skipped here and adds no
            // repeat-check result.
            if (tuples == null || tuples.isEmpty()) {
                continue;
            }
            // 调用所有校验方法
            BillResponse billResponse = bustripBillPeriodService.checkAllOfRepeat(billDy, tuples, attFileBoId, tpMap, attFileToBustripMap);

            if (!billResponse.isSuccess()) {
                errorBillNoSet.add(billDy.getString("billno"));
            } else {
                // Only bills that passed the period repeat checks reach the overlap check, and its
                // response replaces the earlier one for formatting and collection.
                if (checkTpRepeatWithVa) {
                    // 更新校验结果
                    TpRepeatWithVaValidation tpRepeatWithVaValidation = TpRepeatWithVaValidation.newInstance(billDy, tuples, vaBillVoInfoMap);
                    billResponse = tpRepeatWithVaValidation.validate(billValidationParams);
                    errorBillNoSet.add(billDy.getString("billno"));
                }
            }

            // Both failing and passing responses are collected, so the batch result covers every
            // bill that reached this point.
            BillValidationService.formatErrorMsg(billResponse, billDy, false);
            BillValidateOutputInfoService.collectBillValidationResult(billValidationResult, billResponse);
        }
        //输出最终的校验结果
        outputError(billValidationResult);
        //输出最终工作经历警告信息
        if (!isImport && !isFromOpenApi) {
            outputWarning(tmpRespForWarn);
        }
    }


    /**
     * 警告校验
     */
    private void outputWarning(Map<ExtendedDataEntity, BillResponse> tmpRespForWarn) {
        // An empty map means no bill reached the common checks, so there is nothing to warn about.
        if (WTCCollections.isNotEmpty(tmpRespForWarn)) {
            BillCommonService billCommonService = BillCommonService.getInstance();
            // This runs after outputError, so the false-entity list already includes bills that
            // failed in this run, and warnings go only to bills that passed.
            List<ExtendedDataEntity> validateSuccessData = BillValidateOutputInfoService.getValidateSuccessData(dataEntities, getFalseDataEntities());
            for (Map.Entry<ExtendedDataEntity, BillResponse> entityAndResp : tmpRespForWarn.entrySet()) {
                if (entityAndResp.getKey() != null && entityAndResp.getValue() != null) {
                    ExtendedDataEntity extendedDataEntity = entityAndResp.getKey();
                    BillResponse billResponse = entityAndResp.getValue();
                    // A response that succeeded on warnings has nothing to report.
                    if (billResponse.isWarningSuccess()) {
                        continue;
                    }
                    // Re-evaluated per bill, since the batch-level answer computed earlier over
                    // the whole list may not hold for each single bill.
                    boolean needCheckWorkExp = billCommonService.needCheckWorkExp(Lists.newArrayList(entityAndResp.getKey().getDataEntity()), getOperateKey());
                    if (needCheckWorkExp && validateSuccessData.contains(extendedDataEntity)) {
                        List<String> errorMsg = BillValidationService.formatErrorMsg(billResponse, extendedDataEntity.getDataEntity(), true);
                        for (String tip : errorMsg) {
                            this.addWarningMessage(entityAndResp.getKey(), tip);
                        }
                    }
                }
            }
        }
    }


    /**
     * Hands the collected result to the output service along with this validator's prompt and
     * error callbacks, so messages for all bills are emitted in one pass.
     */
    private void outputError(BillValidationResult billValidationResult) {
        new BillValidateOutputInfoService(this, this::addPromptInfo, this::addErrorMessage, BillTypeEnum.EVECTIONBILL, billValidationResult).addErrorMessage();
    }

    private Map<String, List<Map<String, Object>>> getAttachements() {
        Map<String, Set<Long>> entityIdMap = getEntityId();
        // Each entity-number group is queried separately, and the results are merged with putAll,
        // so a later group overwrites any equal key from an earlier one.
        Map<String, List<Map<String, Object>>> allAttachments = Maps.newHashMapWithExpectedSize(entityIdMap.size());
        for (Map.Entry<String, Set<Long>> entry : entityIdMap.entrySet()) {
            Map<String, List<Map<String, Object>>> allAttachment = new BillAttachmentCheckService().getAllAttachment(entry.getKey(), entry.getValue(), "attachmentpanel", this.getOption());
            allAttachments.putAll(allAttachment);
        }
        return allAttachments;
    }

    /**
     * 获取合法性校验通过的单据
     */
    private List<ExtendedDataEntity> getLegalCheckPassData() {
        // Reads the raw array again rather than trusting any earlier filtering, so it can be
        // called before validate's own filtering.
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<ExtendedDataEntity> extendedDataEntityList = new ArrayList<>(dataEntities.length);
        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
        // Entities flagged false by earlier validators are left out and get no legality messages
        // from this method.
        List<ExtendedDataEntity> successDataEntities = Arrays.stream(dataEntities).filter(dataEntity -> !falseDataEntities.contains(dataEntity)).collect(Collectors.toList());
        boolean fromOpenApi = BillCommonService.getInstance().isFromOpenApi(this.getOption());
        for (ExtendedDataEntity extendedDataEntity : successDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            BusiTripBillService busiTripBillService = BusiTripBillService.getInstance();
            // The legality check depends on whether the call came through OpenAPI.
            BillResponse response = busiTripBillService.checkDataIsLegal(dataEntity, fromOpenApi);
            if (response.isSuccess()) {
                extendedDataEntityList.add(extendedDataEntity);
                continue;
            }
            // A failing bill gets each returned message as a separate error and is left out of the
            // returned list.
            List<String> errMsgs = response.getMessage();
            errMsgs.forEach(errMsg -> {
                this.addErrorMessage(extendedDataEntity, errMsg);
            });
        }
        return extendedDataEntityList;
    }

    /**
     * 将获取当前操作的所有单据的分组，按照实体进行分组
     */
    private Map<String, Set<Long>> getEntityId() {
        // Groups every entity of the operation, including any that validate later filters out.
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Map<String, Set<Long>> entityIdMap = new HashMap<>(16);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String applyType = dataEntity.getString("applytyperadio");

            boolean isChange = dataEntity.getBoolean("ischange");
            String entityNumber = "";
            // An applytyperadio equal to the SELF code with ischange true gives
            // wtam_busiselfbillchange, and without ischange gives wtam_busitripselfbill; any other
            // value maps to wtam_busibillchange or wtam_busitripbill.
            if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {
                entityNumber = isChange ? "wtam_busiselfbillchange" : "wtam_busitripselfbill";
            } else {
                entityNumber = isChange ? "wtam_busibillchange" : "wtam_busitripbill";
            }
            long billId = dataEntity.getLong("id");
            // The set is created on first use of an entity number, and the set collapses duplicate
            // bill ids.
            Set<Long> billIds = entityIdMap.computeIfAbsent(entityNumber, (item) -> new HashSet<>());

            billIds.add(billId);
        }
        return entityIdMap;
    }


}

/*
 * Runs archive-control checks for batch trip bills. Each batch bill that passed earlier validators
 * is turned into its per-line trip bills, and all of them are checked in one
 * BillArchiveControlService call. The returned messages, keyed by sub-entry id, are regrouped per
 * batch bill and line into validateMsgMap. A caller can supply that map through setValidateMsgMap
 * and read the grouped messages afterwards. Discard skips the check, and an allowed audit or
 * "archivectrlcheck" records messages without blocking. Otherwise each failing line adds fatal
 * errors to its batch bill and the failed line ids are fed back.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiModelTransferUtil;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;

/**
 * 批量申请单时，归档校验
 */
public class BatchBusiTripArchiveControlValidator extends AbstractValidator {

    /**
     * Maps batch bill id to line id to messages. setValidateMsgMap replaces it wholesale, so a
     * caller's map receives the grouped results.
     */
    private Map<Long, Map<Long, List<String>>> validateMsgMap = new NullableConcurrentHashMap<>(16);

    @Override
    public void validate() {
        String opKey = this.getOperateKey();
        if ("discard".equals(opKey)) {
            // 废弃单时，不做归档校验
            return;
        }
        boolean isAudit = StringUtils.equalsAny(opKey, "audit", "archivectrlcheck");
        boolean allowAuditedInArchCtrl = false;
        if (isAudit) {
            // Allowed-audit needs both a map and the service's option-based permission; any other
            // operate key leaves it false.
            allowAuditedInArchCtrl = this.validateMsgMap != null
                    && InValidExBillService.getInstance().isAllowAuditedInArchCtrl(this.getOption());
        }
        List<DynamicObject> tpBillDys = Lists.newArrayListWithExpectedSize(16);
        // 获取校验成功的批量申请单，并转换为 差旅单实例，然后在统一校验。这样违反项和所有数据放到一起统一输出。
        List<ExtendedDataEntity> successDataEntity = this.getSuccessDataEntity();
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            // 一个批量申请单，转换为 多个 差旅申请单
            List<DynamicObject> singleTpBillDys = BatchBusiModelTransferUtil.transferBatchBusiEntryToBusiTrip(extendedDataEntity.getDataEntity(), -1, -1);
            tpBillDys.addAll(singleTpBillDys);
        }
        // One check covers the trip bills of all batch bills, so messages for the whole batch come
        // back in one map.
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(tpBillDys, new TpBillEntityProp(), this.getOperateKey());
        checkParam.setOpName(getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.EVECTIONBILLBATCH);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(getEntityKey());
        Map<Long, List<String>> errorMsgMap = BillArchiveControlService.newInstance(checkParam, null).validateBillsArchCtrl();
        // An empty result ends the call without touching validateMsgMap or sending feedback.
        if (WTCCollections.isEmpty(errorMsgMap)) {
            return;
        }
        // 按批量申请单明细行重新分组错误信息；未设置校验信息Map时，分组到本次校验新建的Map
        if (this.validateMsgMap == null) {
            this.validateMsgMap = new NullableConcurrentHashMap<>(16);
        }
        this.handleAllowAuditValidate(successDataEntity, errorMsgMap);

        if (isAudit && allowAuditedInArchCtrl) {
            // 审核且允许归档控制下审核时，不拦截
            return;
        }

        // 将校验的错误信息，赋值到每个单据上
        Set<Long> failDataIds = Sets.newHashSetWithExpectedSize(16);
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long batchBillId = dataEntity.getLong("id");
            // 获取本单据各明细行ID对应的错误信息
            Map<Long, List<String>> entryErrorMsgMap = this.validateMsgMap.get(batchBillId);
            // A batch bill with no archive-control message has no entry in the map and is skipped.
            if (WTCCollections.isEmpty(entryErrorMsgMap)) {
                continue;
            }
            DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : billEntryColl) {
                long entryId = entryDy.getLong("id");
                List<String> errorList = entryErrorMsgMap.get(entryId);
                // 如果本行不存在校验错误信息，直接跳过即可
                if (WTCCollections.isEmpty(errorList)) {
                    continue;
                }
                failDataIds.add(entryId);
                // 添加单据级致命错误信息
                errorList.forEach(errorMsg -> {
                    if (WTCStringUtils.isNotEmpty(errorMsg)) {
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                });
            }
        }

        // 反馈本次校验失败的行ID
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), failDataIds);
    }

    /**
     * Returns the entities not failed by earlier validators. Matching uses the "id" field rather
     * than object identity, so any entity sharing an id with a failed one is left out too.
     */
    private List<ExtendedDataEntity> getSuccessDataEntity() {
        // 所有数据
        ExtendedDataEntity[] allDataEntities = this.getDataEntities();
        // 此前已校验失败的数据
        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
        // 已失败单据的 id 集合
        Set<Long> failBillIdSet = falseDataEntities.stream().map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toSet());
        return Arrays.stream(allDataEntities)
                .filter(item -> !failBillIdSet.contains(item.getDataEntity().getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * 设置校验错误信息
     *
     * @param validateMsgMap 格式 {@code <批量申请单ID, <批量申请单明细行ID, 错误信息List>>}
     */
    public void setValidateMsgMap(Map<Long, Map<Long, List<String>>> validateMsgMap) {
        this.validateMsgMap = validateMsgMap;
    }

    /**
     * 将按子明细行ID返回的归档控制错误信息，按批量申请单明细行重新分组存储
     *
     * @param successDataEntity 校验通过的批次申请单
     * @param errorMsgMap       key 为子明细ID，value为错误信息
     */
    private void handleAllowAuditValidate(List<ExtendedDataEntity> successDataEntity, Map<Long, List<String>> errorMsgMap) {
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            DynamicObject billBatchDy = extendedDataEntity.getDataEntity();
            long batchBillId = billBatchDy.getLong("id");
            DynamicObjectCollection billEntryColl = billBatchDy.getDynamicObjectCollection("entryentity");
            // 本批量申请单，存在错误的批量申请单明细行，及其错误信息集合
            Map<Long, List<String>> entryErrorMsgMap = new HashMap<>(billEntryColl.size());
            for (DynamicObject entryDy : billEntryColl) {
                long entryId = entryDy.getLong("id");
                DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
                for (DynamicObject subEntryDy : subEntryColl) {
                    long subEntryId = subEntryDy.getLong("id");
                    List<String> errorMsgList = errorMsgMap.get(subEntryId);
                    if (WTCCollections.isNotEmpty(errorMsgList)) {
                        entryErrorMsgMap.computeIfAbsent(entryId, k -> new ArrayList<>()).addAll(errorMsgList);
                    }
                }
            }
            // 本批量申请单含有归档控制错误信息，则记录保存
            if (!entryErrorMsgMap.isEmpty()) {
                // put replaces any earlier line map held for the same batch bill id.
                this.validateMsgMap.put(batchBillId, entryErrorMsgMap);
            }
        }
    }
}

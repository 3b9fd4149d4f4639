/*
 * Checks, when a batch trip bill is changed, whether any of its per-line trip bills is wholly
 * blocked by archive control. Each batch bill that passed earlier validators is converted into
 * trip bills and checked on its own through validateCurrentBillsArchCtrl. That call returns
 * messages keyed by trip bill id and then entry id. A trip bill whose every entry has a message
 * adds all its distinct messages as errors on the batch bill. A partly blocked trip bill adds
 * nothing.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator.batch;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiModelTransferUtil;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 变更时，归档校验
 */
public class BatchBusiTripChangeValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 获取校验成功的批量申请单，并转换为 差旅单实例，然后在统一校验。这样违反项和所有数据放到一起统一输出。
        List<ExtendedDataEntity> successDataEntity = this.getSuccessDataEntity();
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            // 一个批量申请单，转换为 多个 差旅申请单
            List<DynamicObject> tpBillDys = BatchBusiModelTransferUtil.transferBatchBusiEntryToBusiTrip(extendedDataEntity.getDataEntity(), -1, -1);
            // Each batch bill gets its own check call, so messages never mix between batch bills.
            BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(tpBillDys, new TpBillEntityProp(), this.getOperateKey());
            checkParam.setOpName(this.getOperationName());
            checkParam.setBillTypeEnum(BillTypeEnum.EVECTIONBILLBATCH);
            checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
            checkParam.setEntityId(getEntityKey());
            // 本批量申请单对应生成的 差旅申请单，存在归档控制错误信息时的 错误信息数据
            Map<Long, Map<Long, List<String>>> billErrorMsgMap = BillArchiveControlService.newInstance(checkParam, null).validateCurrentBillsArchCtrl();
            for (DynamicObject tpBillDy : tpBillDys) {
                long billId = tpBillDy.getLong("id");
                // Trip bills without archive-control messages have no entry in the map and add no
                // error.
                Map<Long, List<String>> entryErrorMsgMap = billErrorMsgMap.get(billId);
                if (WTCCollections.isNotEmpty(entryErrorMsgMap)) {
                    // 所有行均存在归档校验错误时候，则添加单据级提示，提示所有错误信息；
                    DynamicObjectCollection billEntryColl = tpBillDy.getDynamicObjectCollection("entryentity");
                    Set<Long> entryIdSet = billEntryColl.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                    Set<Long> errorEntryIdSet = entryErrorMsgMap.keySet();
                    // Equal size plus containsAll means the two id sets are equal. Entries {1, 2}
                    // with messages for {1, 2} add errors, while messages only for {1} add none.
                    if (entryIdSet.size() == errorEntryIdSet.size() && errorEntryIdSet.containsAll(entryIdSet)) {
                        // Collecting into a set drops messages repeated across entries, and the
                        // order in which they are added is not fixed.
                        Set<String> errorMsgSet = entryErrorMsgMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
                        for (String errorMsg : errorMsgSet) {
                            this.addErrorMessage(extendedDataEntity, errorMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches failed entities by "id" rather than by identity, so any entity sharing an id with an
     * earlier failure is excluded too.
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
}

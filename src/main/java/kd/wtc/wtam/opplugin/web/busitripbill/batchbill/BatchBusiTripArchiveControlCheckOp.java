/*
 * Operation plugin for batch business-trip bills that loads every field and each entry entity's
 * seq. It registers an archive-control validator to run last and hands it validateMsgMap, which is
 * read as batch bill id to entry id to failure messages. During audit, the map drives two steps:
 * setting bill and entry status to "AP", and writing each failed entry as an InValidExBillDto
 * through InValidExBillService. Re-audit forces status "C". After discard or re-audit, the
 * processed bill ids are marked handled with type "BTA".
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.batch.BatchBusiTripArchiveControlValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

/**
 * 批量出差申请存检校验操作插件
 */
public final class BatchBusiTripArchiveControlCheckOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(BatchBusiTripArchiveControlCheckOp.class);
    /**
     * Keyed by batch bill id, then entry id. The same instance goes to the validator, so the audit
     * steps act only on what it holds by the time they run.
     */
    private final Map<Long, Map<Long, List<String>>> validateMsgMap = new NullableConcurrentHashMap<>(16);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);

        //加载单据所有字段
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        //处理分录顺序
        args.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream().filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq").collect(Collectors.toList()));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        BatchBusiTripArchiveControlValidator validator = new BatchBusiTripArchiveControlValidator();
        //设置校验优先级为最后，在其他校验之后执行
        validator.setValidatePriority(ValidatePriority.Last);
        // Handing over this map is what lets setBillStatusAfterStorage and setUnValidExBills see
        // failures; with a separate map both would find nothing and change no status.
        validator.setValidateMsgMap(this.validateMsgMap);
        args.addValidator(validator);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);

        // With no data entities, both the re-audit and audit branches are skipped.
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }
        // Re-audit sets the header and every entry to "C" without looking at the message map.
        if ("wtcreaudit".equals(args.getOperationKey())) {
            for (DynamicObject dataEntity : args.getDataEntities()) {
                dataEntity.set("billstatus", "C");
                DynamicObjectCollection singleBillColl = dataEntity.getDynamicObjectCollection("entryentity");
                singleBillColl.forEach(singleBill -> {
                    // 单据和分录状态一起set为C
                    singleBill.set("entrybillstatus", "C");
                });
            }
        } else if ("audit".equals(args.getOperationKey())) {
            // The same status pass runs again in beginOperationTransaction. It only ever writes
            // "AP", so repeating it gives the same result.
            setBillStatusAfterStorage(args.getDataEntities());
        }

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }
        // Statuses are set first, then failed entries become exception records. The second step
        // sets header "AP" only for bills that produced at least one record.
        if ("audit".equals(args.getOperationKey())) {
            setBillStatusAfterStorage(args.getDataEntities());
            setUnValidExBills(args.getDataEntities());
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // Every processed bill id is passed with type "BTA", whether or not that bill had
        // exception records.
        if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            InValidExBillService.getInstance().markExBillHandled(Arrays.stream(args.getDataEntities())
                    .map(dy -> dy.getLong("id")).collect(Collectors.toList()), "BTA");
        }
    }

    /**
     * 设置存检失败信息
     *
     * @param dataEntities 批量出差申请单元数据
     */
    private void setUnValidExBills(DynamicObject[] dataEntities) {
        // All bills' DTOs are gathered so addExBills is called once; with no failures it receives
        // an empty list.
        List<InValidExBillDto> allInValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);
        for (DynamicObject batchBillDy : dataEntities) {
            long batchBillId = batchBillDy.getLong("id");
            Map<Long, List<String>> billFailMsgMap = validateMsgMap.get(batchBillId);
            // A bill with no map entry produces no records.
            if (WTCCollections.isEmpty(billFailMsgMap)) {
                continue;
            }
            List<InValidExBillDto> inValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);
            DynamicObjectCollection billEntryColl = batchBillDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject singleBillDy : billEntryColl) {
                long singleBillId = singleBillDy.getLong("id");
                List<String> entryMsgList = billFailMsgMap.get(singleBillId);
                // Entries without messages are skipped. For example, a bill with three entries
                // where one failed yields one DTO.
                if (WTCCollections.isEmpty(entryMsgList)) {
                    continue;
                }
                InValidExBillDto inValidExBillDto = new InValidExBillDto();
                inValidExBillDto.setBillno(singleBillDy.getString("entrybillno"));
                inValidExBillDto.setBilltype("BTA");
                // Each record ties back to both the batch bill id and the entry id. Its number,
                // file ids, dates and org come from the entry.
                inValidExBillDto.setBillid(batchBillId);
                inValidExBillDto.setBillentryid(singleBillDy.getLong("id"));
                inValidExBillDto.setAttfilebo(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "attfile"));
                inValidExBillDto.setAttfilevid(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "attfilebasef7"));
                // All of the entry's messages become one text, one message per line.
                inValidExBillDto.setExinfo(String.join("\n", entryMsgList));
                inValidExBillDto.setStartdate(singleBillDy.getDate("sdate"));
                inValidExBillDto.setEnddate(singleBillDy.getDate("edate"));
                inValidExBillDto.setOrgId(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "entryorg"));
                inValidExBillDtos.add(inValidExBillDto);
            }
            // Only the header status is set here; entry statuses were already set by
            // setBillStatusAfterStorage.
            if (WTCCollections.isNotEmpty(inValidExBillDtos)) {
                batchBillDy.set("billstatus", "AP");
                allInValidExBillDtos.addAll(inValidExBillDtos);
            }
        }
        InValidExBillService.getInstance().addExBills(allInValidExBillDtos);
    }

    /**
     * 设置审核后的出差申请单的单据状态
     *
     * @param dataEntities 批量出差申请单对象集合
     */
    private void setBillStatusAfterStorage(DynamicObject[] dataEntities) {
        for (DynamicObject batchBillDy : dataEntities) {
            long batchBillId = batchBillDy.getLong("id");
            Map<Long, List<String>> billFailMsgMap = validateMsgMap.get(batchBillId);
            // 校验信息Map中没有该单据时跳过
            if (WTCCollections.isEmpty(billFailMsgMap)) {
                continue;
            }

            DynamicObjectCollection billEntryColl = batchBillDy.getDynamicObjectCollection("entryentity");
            // A bill counts as failed if any entry id maps to a non-empty message list.
            boolean existStorage = billEntryColl.stream().anyMatch(singleBillDy -> {
                List<String> failMsgs = billFailMsgMap.get(singleBillDy.getLong("id"));
                return WTCCollections.isNotEmpty(failMsgs);
            });
            if (!existStorage) {
                continue;
            }
            // 单据和分录状态一起set为AP
            batchBillDy.set("billstatus", "AP");
            // Once any entry failed, every entry is set to "AP", not only the failed ones. For
            // example, one failure among four entries marks all four.
            DynamicObjectCollection singleBillColl = batchBillDy.getDynamicObjectCollection("entryentity");
            singleBillColl.forEach(singleBill -> {
                singleBill.set("entrybillstatus", "AP");
            });
        }
    }
}

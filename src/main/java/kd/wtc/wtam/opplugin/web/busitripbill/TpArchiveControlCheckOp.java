/*
 * Runs archive control checks on travel bills and turns their failures into exception-bill
 * records. TpArchiveControlValidator is handed validateMsgMap and runs with last priority. During
 * audit the map is read by bill id: before the transaction, bills with messages get status AP, and
 * when the transaction begins an InValidExBillDto of type TA is built for each such bill and
 * passed to InValidExBillService. Re-audit (wtcreaudit) resets the status to C, and after discard
 * or re-audit the TA exception records of all affected bills are marked handled. The map lives on
 * the plugin instance, so every phase reads the same map the validator was given.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.TpArchiveControlValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

/**
 * @description: 出差单档案控制校验插件
 */
public final class TpArchiveControlCheckOp extends HRCoreBaseBillOp {

    /**
     * Maps bill id to failure messages. It is handed to the validator in onAddValidators and read
     * back by id in the audit steps; an absent or empty list means no failure is recorded for that
     * bill.
     */
    private final Map<Long, List<String>> validateMsgMap = new NullableConcurrentHashMap<>(16);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Loads every field plus the seq of every entry, because the exception record later reads
        // fields such as sdate, edate, org, attfile and attfilebasef7.
        e.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        e.getFieldKeys().addAll(billEntityType.getAllEntities().values()
                .stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq")
                .collect(Collectors.toList()));
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        TpArchiveControlValidator tpArchiveControlValidator = new TpArchiveControlValidator();
        // Last priority places this check after the other validators registered for the operation.
        tpArchiveControlValidator.setValidatePriority(ValidatePriority.Last);
        tpArchiveControlValidator.setValidateMsgMap(validateMsgMap);
        args.addValidator(tpArchiveControlValidator);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }
        if ("wtcreaudit".equals(args.getOperationKey())) {
            //重新审核时设置单据状态
            for (DynamicObject dataEntity : args.getDataEntities()) {
                // Re-audit sets status C on every bill, whatever messages were recorded earlier.
                dataEntity.set("billstatus", "C");
            }
        } else if ("audit".equals(args.getOperationKey())) {
            //存在校验失败信息的单据，状态改为异常
            Arrays.stream(args.getDataEntities()).filter(dataEntity -> {
                List<String> failMsgs = validateMsgMap.get(dataEntity.getLong("id"));
                return WTCCollections.isNotEmpty(failMsgs);
            }).forEach(dataEntity -> dataEntity.set("billstatus", "AP"));
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if ("audit".equals(args.getOperationKey())) {
            if (args.getDataEntities() != null) {
                // Only audit writes exception records; other operations leave them untouched here.
                setUnValidExBills(args.getDataEntities());
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        //对于异常单进行处理
        if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            // Every bill in the operation is marked handled for type TA by its id, not only bills
            // that had messages.
            InValidExBillService.getInstance().markExBillHandled(Arrays.stream(args.getDataEntities())
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList()), "TA");

        }
    }

    /**
     * 设置异常单信息
     *
     * @param dataEntities 单据数组
     */
    private void setUnValidExBills(DynamicObject[] dataEntities) {
        List<InValidExBillDto> inValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);

        for (DynamicObject dataEntity : dataEntities) {

            List<String> failMsgs = validateMsgMap.get(dataEntity.getLong("id"));
            if (WTCCollections.isNotEmpty(failMsgs)) {
                InValidExBillDto inValidExBillDto = new InValidExBillDto();
                inValidExBillDto.setBillno(dataEntity.getString("billno"));
                inValidExBillDto.setBilltype("TA");
                inValidExBillDto.setBillid(dataEntity.getLong("id"));
                // Entry id is fixed at 0 because the record is built per bill, not per entry row.
                inValidExBillDto.setBillentryid(0L);
                inValidExBillDto.setAttfilebo(WTCDynamicObjectUtils
                        .getBaseDataId(dataEntity, "attfile"));
                inValidExBillDto.setAttfilevid(WTCDynamicObjectUtils
                        .getBaseDataId(dataEntity, "attfilebasef7"));
                // All messages of a bill are joined into one text with newlines; for example, two
                // messages give two lines.
                inValidExBillDto.setExinfo(String.join("\n", failMsgs));
                inValidExBillDto.setStartdate(dataEntity.getDate("sdate"));
                inValidExBillDto.setEnddate(dataEntity.getDate("edate"));
                inValidExBillDto.setOrgId(WTCDynamicObjectUtils
                        .getBaseDataId(dataEntity, "org"));
                inValidExBillDtos.add(inValidExBillDto);
                //修改单据状态为异常
                dataEntity.set("billstatus", "AP");
            }
        }
        // addExBills is called even when no bill failed, in which case it receives an empty list.
        InValidExBillService.getInstance().addExBills(inValidExBillDtos);
    }
}

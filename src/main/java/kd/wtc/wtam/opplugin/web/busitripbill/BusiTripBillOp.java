/*
 * Prepares travel application bills during their operations. Validators are registered first.
 * Before the transaction, each bill gets its overall start and end from BusiTripBillService, a
 * total trip time from its entries, its busitriptypes multi-select rebuilt from the entry rows,
 * and reformatted date strings on rows whose start and end methods are both "3". On submit or
 * submiteffect the applicant and apply date are stamped. When the transaction begins, the stored
 * copies of the same bills have their busitriptypes rows emptied and written back.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.BusTripBillSingleStyleValidator;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.BusiTripBillValidator;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationContextUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * @description: 差旅申请单
 */
public final class BusiTripBillOp extends HRCoreBaseBillOp {

    private static final Log LOG = LogFactory.getLog(BusiTripBillOp.class);


    /**
     * Registers two validators. Only BusiTripBillValidator receives the BizValidateContext built
     * from the event arguments, and BusTripBillSingleStyleValidator is added after it.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //0.上下文
        BizValidateContext bizValidateContext = BillValidationContextUtils.getBizValidateContext(args);
        BusiTripBillValidator busiTripBillValidator = new BusiTripBillValidator();
        busiTripBillValidator.setBizValidateContext(bizValidateContext);

        //1.校验
        args.addValidator(busiTripBillValidator);
        //校验一段单据中选择类型的单一性
        args.addValidator(new BusTripBillSingleStyleValidator());

    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds a "<entry name>.seq" key for every entry type of the bill, so entry row sequence
        // numbers are loaded with the bill data.
        args.getFieldKeys().addAll(billEntityType.getAllEntities().values()
                .stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq")
                .collect(Collectors.toList()));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dys = e.getDataEntities();
        if(dys == null || dys.length <= 0) {
            return;
        }
        // 根据单据id获取之前单据
        List<Long> idDys = new ArrayList<Long>(dys.length);
        for(DynamicObject dy : dys) {
            idDys.add(dy.getLong("id"));
        }
        // Reads stored rows from wtam_busitripselfbill by the ids of the bills in the operation.
        // Bills with no stored row are simply not found, and if none are found nothing is updated.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtam_busitripselfbill");
        DynamicObject[] dbDys = serviceHelper.loadDynamicObjectArray(new QFilter("id","in",idDys).toArray());
        if(dbDys == null || dbDys.length < 1) {
            return;
        }
        // 手动清理已保存单据的多选字段
        List<DynamicObject> cleanDys = new ArrayList<>();
        for(DynamicObject oldDy : dbDys) {
            // Rows whose type lacks busitriptypes are skipped, so only rows that can hold the
            // multi-select are cleared and written.
            if(oldDy == null || !oldDy.containsProperty("busitriptypes")) {
                continue;
            }
            oldDy.getDynamicObjectCollection("busitriptypes").clear();
            cleanDys.add(oldDy);
        }
        if(cleanDys.isEmpty()) {
            return;
        }
        // Writes the emptied collections back in one update call covering every cleaned row.
        serviceHelper.update(cleanDys.toArray(new DynamicObject[cleanDys.size()]));
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        String operationKey = args.getOperationKey();
        long userId = RequestContext.get().getCurrUserId();
        BusiTripBillService service = BusiTripBillService.getInstance();
        // Both submit and submiteffect count as submitting. For any other key only the derived
        // fields of steps 1 to 4 are recomputed.
        boolean isSubmit = HRStringUtils.equals("submit", operationKey)
                || HRStringUtils.equals("submiteffect", operationKey);
        for (DynamicObject dataEntity : dataEntities) {
            if (HRStringUtils.equals("submiteffect", operationKey) || HRStringUtils.equals("submit", operationKey)) {
                dataEntity.set("applydate", new Date());
                dataEntity.set("applyperson", userId);
            }
            //1.设置起止时间
            service.setMinStartAndMaxEnd(dataEntity);
            //2.设置合计
            setSumTripTimes(dataEntity);
            //3.处理多选字段
            setMultipleData(dataEntity);
            //4.开始结束方式均为"3"时，将开始结束时间转换为 yyyy-MM-dd HH:mm 格式
            setStartAndEndToFormat(dataEntity);
            //5.设置申请日期和申请人
            if (isSubmit) {
                setSubmitInfo(dataEntity, userId);
            }
        }
    }

    /**
     * Rewrites startdatestr and enddatestr only on rows where both methods are "3". Each string is
     * parsed with the user's date-time format and re-rendered as yyyy-MM-dd HH:mm. If parsing
     * throws, a warning is logged and the row keeps the values reached so far, so an unparseable
     * start leaves both strings as they were.
     */
    private void setStartAndEndToFormat(DynamicObject dataEntity) {
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
        if (null == dynamicObjectCollection) {
            return;
        }
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            //开始日期类型
            String startMethod = dynamicObject.getString("startmethod");
            //结束日期类型
            String endMethod = dynamicObject.getString("endmethod");
            if ("3".equals(startMethod) && "3".equals(endMethod)) {
                String startDateStr = dynamicObject.getString("startdatestr");
                String endDateStr = dynamicObject.getString("enddatestr");
                SimpleDateFormat userDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
                // The system time zone is set on the formatter before parsing, so the text is read
                // as wall-clock time in that zone.
                userDateTimeFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
                try {
                    Date startDate = userDateTimeFormat.parse(startDateStr);
                    startDateStr = WTCDateUtils.date2Str(startDate, "yyyy-MM-dd HH:mm");
                    Date endDate = userDateTimeFormat.parse(endDateStr);
                    endDateStr = WTCDateUtils.date2Str(endDate, "yyyy-MM-dd HH:mm");
                } catch (ParseException e) {
                    LOG.warn("BusiTripBillOp.setStartAndEndToFormat.startDate:{}", startDateStr);
                }
                dynamicObject.set("startdatestr", startDateStr);
                dynamicObject.set("enddatestr", endDateStr);
            }
        }
    }

    /**
     * 处理分录中字段的多选数据
     */
    private void setMultipleData(DynamicObject dataEntity) {
        // 初始化数据
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entryentity");
        DataEntityPropertyCollection propertyCollection = dataEntity.getDataEntityType().getProperties();
        // 构建多选基础资料
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("busitriptypes");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        // 每次都先清除多选数据
        DynamicObjectCollection types = dataEntity.getDynamicObjectCollection("busitriptypes");
        // Clearing first means repeated runs still give exactly one row per entry, in entry order.
        // Repeated types among entries stay as separate rows.
        types.clear();
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            DynamicObject entry = entrys.get(i);
            DynamicObject type = entry.getDynamicObject("busitriptype");
            // Only the primary key of the entry's busitriptype is copied into fbasedataid_id.
            // Every entry must carry a busitriptype, because getPkValue is called on it directly.
            dynamicObject.set("fbasedataid_id", type.getPkValue());
            types.add(dynamicObject);
        }
        // 重新设置数据
        dataEntity.set("busitriptypes", types);
    }

    /**
     * 设置合计
     */
    private void setSumTripTimes(DynamicObject dataEntity) {
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entryentity");
        // sumUnit starts as "B" and becomes "A" as soon as any entry has unit A, so a single A row
        // switches the unit of the whole total.
        String sumUnit = "B";
        BigDecimal sumValHour = BigDecimal.ZERO;
        BigDecimal sumValDay = BigDecimal.ZERO;
        // Both sums are built with triptime and efftctime swapped by unit: for A rows triptime
        // goes to sumValDay and efftctime to sumValHour, and for other rows the reverse. Example:
        // an A row with triptime 2 and efftctime 16, plus a B row with triptime 8 and efftctime 1,
        // give sumValDay 3 and sumValHour 24, so sumunit is A and sumtriptime is 3.
        for (DynamicObject dy : entrys) {
            if (HRStringUtils.equals(dy.getString("unit"), "A")) {
                sumUnit = "A";
                sumValHour = sumValHour.add(dy.getBigDecimal("efftctime"));
                sumValDay = sumValDay.add(dy.getBigDecimal("triptime"));
            } else {
                sumValHour = sumValHour.add(dy.getBigDecimal("triptime"));
                sumValDay = sumValDay.add(dy.getBigDecimal("efftctime"));
            }
        }
        dataEntity.set("sumunit", sumUnit);
            // With no entries, sumunit stays B and sumtriptime is zero.
            if (HRStringUtils.equals(sumUnit, "A")) {
                dataEntity.set("sumtriptime", sumValDay);
            } else {
                dataEntity.set("sumtriptime", sumValHour);
            }
    }

    /**
     * Sets the same two fields as the check at the top of the loop, with applydate taken as the
     * time of this call.
     */
    private void setSubmitInfo(DynamicObject dataEntity, long userId) {
        dataEntity.set("applyperson", userId);
        dataEntity.set("applydate", new Date());
    }

}

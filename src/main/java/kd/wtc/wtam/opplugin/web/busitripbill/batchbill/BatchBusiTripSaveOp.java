/*
 * Operation plugin for batch business-trip bills that registers a save validator holding this
 * plugin. Inside the transaction it calls BatchBusiCheckService's quota interface for every
 * operation except plain save. Entry cancel and uncancel are cancelled outright. The quota input
 * is billDys when it has content, else the operation's data entities, and the elapsed time is
 * logged.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtam.business.busitrip.batch.BatchBusiCheckService;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.batch.BatchBusiSaveApplyValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;

/**
 * 批量出差申请单保存操作插件
 */
public final class BatchBusiTripSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(BatchBusiTripSaveOp.class);
    /**
     * Given to BatchBusiSaveApplyValidator through this plugin. When non-empty, it replaces the
     * data entities as the quota input.
     */
    private List<DynamicObject> billDys = Lists.newArrayList();

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(final List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchBusiSaveApplyValidator(this));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String operationKey = args.getOperationKey();
        // Cancel and uncancel of an entry stop the operation here, before any quota call.
        if ("cancelentry".equals(operationKey) || "uncancelentry".equals(operationKey)) {
            args.setCancelOperation(true);
            return;
        }
        if (args.getDataEntities().length > 0 && !"save".equals(operationKey)) {
            StopWatch stopWatch = StopWatch.createStarted();
            String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
            String authEntityId = "wtam_batchbusitrip";
            BatchBusiCheckService batchBusiCheckService = new BatchBusiCheckService(appId, authEntityId);
            // A null or empty billDys falls back to the operation's own entities.
            if (billDys == null || billDys.isEmpty()) {
                batchBusiCheckService.invokeQuotaInterface(args.getDataEntities(), args.getOperationKey());
            } else {
                batchBusiCheckService.invokeQuotaInterface(billDys, args.getOperationKey());
            }
            stopWatch.stop();
            LOG.info("BatchBusiTripSaveOp.beginOperationTransaction invokeQuotaInterface ,cose:{}", stopWatch.getTime());
        }
    }

}

/*
 * Operation plugin for changing a batch business-trip bill. It loads every bill field plus the seq
 * of each entry entity, and registers BatchBusiTripChangeValidator, the archive check of the change.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import java.util.stream.Collectors;

import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.batch.BatchBusiTripChangeValidator;

public final class BatchBusiTripChangeOp extends HRDataBaseOp {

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
        args.addValidator(new BatchBusiTripChangeValidator());
    }

}

/*
 * Operation plugin for changing a batch business-trip bill. It loads every bill field plus the seq
 * of each entry entity, and adds no validators beyond whatever the base class registers.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import java.util.stream.Collectors;

import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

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
    }

}

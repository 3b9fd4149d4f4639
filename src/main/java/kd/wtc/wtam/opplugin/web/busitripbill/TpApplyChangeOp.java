/*
 * Registers the change-application check for travel bills: it adds TpApplyChangeValidator after
 * the base class validators and, on top of the base field list, loads the seq of every entry type
 * so entry row numbers are available while validating.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import java.util.stream.Collectors;

import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.TpApplyChangeValidator;

/**
 * @description: 差旅申请变更校验插件
 */
@SuppressWarnings("unchecked")
public final class TpApplyChangeOp extends HRCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(billEntityType.getAllEntities().values()
                .stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq")
                .collect(Collectors.toList()));
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new TpApplyChangeValidator());
    }
}

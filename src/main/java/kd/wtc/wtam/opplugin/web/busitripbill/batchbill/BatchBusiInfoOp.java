/*
 * Operation plugin that adds the batch validator to the batch business-trip bill operation. Its
 * field-preparation override is empty and does not call super, so no fields are requested there.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.batch.BatchBusiInfoValidator;

public final class BatchBusiInfoOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchBusiInfoValidator());
    }

}

/*
 * Checks that every trip segment of a bill uses a single style: its start and end methods are both
 * "3" (chosen by date and time) or neither is. A mixed row gets an error naming it.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description: 校验一段单据中选择类型的单一性
 */
public class BusTripBillSingleStyleValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObjectCollection entries = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                boolean startByTime = "3".equals(entry.getString("startmethod"));
                boolean endByTime = "3".equals(entry.getString("endmethod"));
                if (startByTime != endByTime) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                            "第{0}行：开始方式和结束方式须同为按时间选择或同不按时间选择。", "BusTripBillSingleStyleValidator_0",
                            "wtc-wtam-opplugin", index + 1));
                }
            }
        }
    }
}

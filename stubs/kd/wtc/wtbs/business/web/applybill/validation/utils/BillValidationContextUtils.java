/* Stand-in for the attendance base application's validation context helper. */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;

public class BillValidationContextUtils {

    public static BizValidateContext getBizValidateContext(AddValidatorsEventArgs args) {
        return new BizValidateContext();
    }

    public static void initParamsToContext(BizValidateContext context, WtcAbstractUnityBillOperator operator, ApplyBillCheckEnum checkEnum) {
        context.getParams().put("operator", operator);
        context.getParams().put("checkEnum", checkEnum);
    }
}

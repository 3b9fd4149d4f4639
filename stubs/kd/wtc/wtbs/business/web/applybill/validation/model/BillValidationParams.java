/* Stand-in for the attendance base application's validation parameters. */
package kd.wtc.wtbs.business.web.applybill.validation.model;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;

public class BillValidationParams {

    private final WtcAbstractUnityBillOperator operator;
    private final ApplyBillCheckEnum checkEnum;

    public BillValidationParams(WtcAbstractUnityBillOperator operator, ApplyBillCheckEnum checkEnum) {
        this.operator = operator;
        this.checkEnum = checkEnum;
    }
}

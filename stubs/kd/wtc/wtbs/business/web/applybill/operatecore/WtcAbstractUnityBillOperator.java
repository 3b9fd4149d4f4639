/* Stand-in for the attendance base application's bill operator: its business rule config runs a
 * rule when the parameter (store table wtbs_param) named by the rule key is true. */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import kd.wtc.wtbs.business.bill.BillCommonService;

public abstract class WtcAbstractUnityBillOperator {

    public BizRuleConfig getBizRuleConfig() {
        return new BizRuleConfig();
    }

    /** The switches of the business rules. */
    public static class BizRuleConfig {

        public boolean canDoRun(String ruleKey) {
            return BillCommonService.isParamOn(ruleKey);
        }
    }
}

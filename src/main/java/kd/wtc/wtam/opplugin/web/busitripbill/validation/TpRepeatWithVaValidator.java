/*
 * Its class name is the rule key BusiTripBillValidator passes to canDoRun before running the
 * trip-versus-leave overlap check; validate itself does nothing.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 出差单和请假单的重复校验
 */
public class TpRepeatWithVaValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public void validate() {
    }
}

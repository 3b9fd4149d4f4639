/*
 * Business-rule validator hook for business trip bills whose validate method is empty, so it never
 * adds errors or warnings.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class TpAdviceAndAfterValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public void validate() {
    }
}

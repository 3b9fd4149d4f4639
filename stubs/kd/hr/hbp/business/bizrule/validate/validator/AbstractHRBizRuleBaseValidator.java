/* Stand-in for the host platform's business-rule validator base. */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {

    protected BizValidateContext bizValidateContext;

    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
    }
}

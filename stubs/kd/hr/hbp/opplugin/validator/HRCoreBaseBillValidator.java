/* Stand-in for the host platform's HR bill validator base; its own checks are empty here. */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRCoreBaseBillValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}

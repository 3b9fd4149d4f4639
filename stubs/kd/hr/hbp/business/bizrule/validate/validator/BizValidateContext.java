/* Stand-in for the host platform's business-rule validation context: named values shared by the
 * rule validators of an operation. */
package kd.hr.hbp.business.bizrule.validate.validator;

import java.util.HashMap;
import java.util.Map;

public class BizValidateContext {

    private final Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }
}

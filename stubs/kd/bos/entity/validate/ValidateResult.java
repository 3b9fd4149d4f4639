/* Stand-in for the host platform's result of one validator: its messages and the ids it feeds
 * back to the form. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ValidateResult {

    private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();
    private final Set<Object> feedbackIds = new LinkedHashSet<>();

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public Set<Object> getFeedbackIds() {
        return feedbackIds;
    }
}

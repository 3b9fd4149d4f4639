/* Stand-in for the host platform's operation result: the messages, the fed-back ids, all bills after
 * the operation, those that went through and whether a plug-in cancelled the operation. */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

    final List<ValidationErrorInfo> messages = new ArrayList<>();
    final Set<Object> feedbackIds = new LinkedHashSet<>();
    final List<DynamicObject> dataEntities = new ArrayList<>();
    final List<DynamicObject> successBills = new ArrayList<>();
    boolean cancelled;

    public List<ValidationErrorInfo> getMessages() {
        return messages;
    }

    public Set<Object> getFeedbackIds() {
        return feedbackIds;
    }

    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }

    public List<DynamicObject> getSuccessBills() {
        return successBills;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

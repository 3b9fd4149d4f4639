/* Stand-in for the attendance base application's validation service. */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.BillResponse;

public class BillValidationService {

    /** The bill's warning messages when isWarning, else its error messages. */
    public static List<String> formatErrorMsg(BillResponse response, DynamicObject bill, boolean isWarning) {
        List<String> messages = (isWarning ? response.getWarnings() : response.getErrors()).get(bill.getLong("id"));
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }
}

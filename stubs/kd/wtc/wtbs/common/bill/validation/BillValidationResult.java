/* Stand-in for the attendance base application's collected check errors of a batch, by bill id. */
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillValidationResult {

    private final Map<Long, List<String>> billErrors = new LinkedHashMap<>();

    public Map<Long, List<String>> getBillErrors() {
        return billErrors;
    }

    public void addErrors(long billId, List<String> messages) {
        billErrors.computeIfAbsent(billId, key -> new ArrayList<>()).addAll(messages);
    }
}

/* Stand-in for the attendance base application's check response: error and warning messages by
 * bill id. */
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BillResponse {

    private final Map<Long, List<String>> errors = new LinkedHashMap<>();
    private final Map<Long, List<String>> warnings = new LinkedHashMap<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public boolean isWarningSuccess() {
        return warnings.isEmpty();
    }

    public void addError(long billId, String message) {
        errors.computeIfAbsent(billId, key -> new ArrayList<>()).add(message);
    }

    public void addWarning(long billId, String message) {
        warnings.computeIfAbsent(billId, key -> new ArrayList<>()).add(message);
    }

    public Map<Long, List<String>> getErrors() {
        return errors;
    }

    public Map<Long, List<String>> getWarnings() {
        return warnings;
    }

    /** All error messages. */
    public List<String> getMessage() {
        return errors.values().stream().flatMap(List::stream).collect(Collectors.toList());
    }

    public String topErrMsg() {
        List<String> messages = getMessage();
        return messages.isEmpty() ? null : messages.get(0);
    }
}

/* Stand-in for the attendance base application's unified bill service: reads the attendance
 * files' user (store table wtp_attfilebase). */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class BillUnifyService {

    /** Whether every bill's attendance file belongs to the current user. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] billDys) {
        long userId = RequestContext.get().getCurrUserId();
        return Arrays.stream(billDys).allMatch(bill -> {
            Map<String, Object> row = MemoryStore.row("wtp_attfilebase", bill.getLong("attfile.id"));
            return row != null && row.get("user") instanceof Number && ((Number) row.get("user")).longValue() == userId;
        });
    }
}

/* Stand-in for the attendance base application's attachment service: attachment rows (store
 * table bos_attachment: entity, billid, panel, name) of the given bills, by bill id. */
package kd.wtc.wtbs.business.bill;

import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.orm.MemoryStore;

public class BillAttachmentCheckService {

    public Map<String, List<Map<String, Object>>> getAllAttachment(String entityNumber, Set<Long> billIds, String panel, OperateOption option) {
        return MemoryStore.rows("bos_attachment").stream()
                .filter(row -> entityNumber.equals(row.get("entity")) && panel.equals(row.get("panel"))
                        && row.get("billid") instanceof Number && billIds.contains(((Number) row.get("billid")).longValue()))
                .collect(Collectors.groupingBy(row -> String.valueOf(((Number) row.get("billid")).longValue())));
    }
}

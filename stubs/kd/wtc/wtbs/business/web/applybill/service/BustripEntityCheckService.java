/* Stand-in for the attendance base application's trip entry check: the change settings (store
 * table wtam_changeset: triptype, absent for every type). */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BustripEntityCheckService {

    private final DynamicObject entryRow;

    private BustripEntityCheckService(DynamicObject entryRow) {
        this.entryRow = entryRow;
    }

    public static BustripEntityCheckService createService(Long attFileBoId, ApplyBillCheckEnum checkEnum, DynamicObject entryRow,
                                                          boolean isImport, UnifyBillApplyAttr applyAttr) {
        return new BustripEntityCheckService(entryRow);
    }

    /** The first change setting for the entry's trip type or for every type, else null. */
    public DynamicObject getMatchChangeSet() {
        long tripType = entryRow.getLong("busitriptype.id");
        for (DynamicObject changeSet : MemoryStore.query("wtam_changeset")) {
            Map<String, Object> row = MemoryStore.toRow(changeSet);
            Object type = row.get("triptype");
            if (type == null || ((Number) type).longValue() == 0L || ((Number) type).longValue() == tripType) {
                return changeSet;
            }
        }
        return null;
    }
}

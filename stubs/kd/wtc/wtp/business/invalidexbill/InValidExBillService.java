/* Stand-in for the attendance application's exception bill service: records in the store table
 * wtp_invalidexbill, and the parameter "allowauditedinarchctrl". */
package kd.wtc.wtp.business.invalidexbill;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

public class InValidExBillService {

    private static final String TABLE = "wtp_invalidexbill";
    private static final InValidExBillService INSTANCE = new InValidExBillService();

    public static InValidExBillService getInstance() {
        return INSTANCE;
    }

    public boolean isAllowAuditedInArchCtrl(OperateOption option) {
        return BillCommonService.isParamOn("allowauditedinarchctrl");
    }

    public void addExBills(List<InValidExBillDto> dtos) {
        for (InValidExBillDto dto : dtos) {
            Map<String, Object> row = dto.toRow();
            row.put("handled", false);
            MemoryStore.write(TABLE, row);
        }
    }

    /** Marks the records of these bills and this type handled. */
    public void markExBillHandled(List<Long> billIds, String billType) {
        for (Map<String, Object> row : MemoryStore.rows(TABLE)) {
            if (billType.equals(row.get("billtype")) && billIds.contains(((Number) row.get("billid")).longValue())) {
                Map<String, Object> handled = new LinkedHashMap<>(row);
                handled.put("handled", true);
                MemoryStore.write(TABLE, handled);
            }
        }
    }
}

/* Stand-in for the attendance base application's common bill service. It reads the option
 * variables "importtype", "openapi" and "appid", the attendance files (store table
 * wtp_attfilebase: number, discarded) and the parameters (store table wtbs_param: name, value). */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.MemoryStore;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the parameter of this name has the value true. */
    public static boolean isParamOn(String name) {
        return MemoryStore.rows("wtbs_param").stream()
                .anyMatch(row -> name.equals(row.get("name")) && "true".equals(String.valueOf(row.get("value"))));
    }

    public boolean isFromImport(OperateOption option) {
        return option.containsVariable("importtype");
    }

    public boolean isFromOpenApi(OperateOption option) {
        return "true".equals(option.getVariableValue("openapi"));
    }

    public String getAppIdFromOp(OperateOption option) {
        return option.containsVariable("appid") ? option.getVariableValue("appid") : "wtam";
    }

    /** Attendance file id to number, for the discarded files among those of the bills. */
    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        return getAttFileBoDyList(Arrays.stream(dataEntities)
                .map(entity -> entity.getDataEntity().getLong("attfile.id")).collect(Collectors.toSet()));
    }

    /** Attendance file id to number, for the discarded files among the given ids. */
    public Map<Long, String> getAttFileBoDyList(Set<Long> attFileBoIds) {
        Map<Long, String> discarded = new HashMap<>();
        for (Long id : attFileBoIds) {
            Map<String, Object> row = MemoryStore.row("wtp_attfilebase", id);
            if (row != null && Boolean.TRUE.equals(row.get("discarded"))) {
                discarded.put(id, String.valueOf(row.get("number")));
            }
        }
        return discarded;
    }

    public boolean isCheckBillBusTypeOnOp() {
        return isParamOn("checkbillbustypeonop");
    }

    public boolean needCheckWorkExp(List<DynamicObject> billDys, String opKey) {
        return isParamOn("checkworkexp");
    }
}

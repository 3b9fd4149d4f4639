/* Stand-in for the attendance base application's archive control: an entry whose start lies on or
 * before its attendance file's archived-up-to date (store table wtp_attfilebase: number,
 * archivedate) gets a message naming the file and the operation. */
package kd.wtc.wtbs.business.archctrl.bill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.TpBillEntityProp;

public class BillArchiveControlService {

    private final BillArchiveControlCheckParam param;

    private BillArchiveControlService(BillArchiveControlCheckParam param) {
        this.param = param;
    }

    public static BillArchiveControlService newInstance(BillArchiveControlCheckParam param, Map<String, Object> extParams) {
        return new BillArchiveControlService(param);
    }

    /** Messages by entry id. */
    public Map<Long, List<String>> validateBillsArchCtrl() {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        validateCurrentBillsArchCtrl().values().forEach(result::putAll);
        return result;
    }

    /** Messages by bill id, then entry id. */
    public Map<Long, Map<Long, List<String>>> validateCurrentBillsArchCtrl() {
        TpBillEntityProp prop = param.getEntityProp();
        Map<Long, Map<Long, List<String>>> result = new LinkedHashMap<>();
        for (DynamicObject bill : param.getBillDys()) {
            Map<String, Object> attFile = MemoryStore.row("wtp_attfilebase", bill.getLong(prop.getAttFile() + ".id"));
            Object archiveDate = attFile == null ? null : attFile.get("archivedate");
            if (!(archiveDate instanceof Date)) {
                continue;
            }
            String day = new SimpleDateFormat("yyyy-MM-dd").format((Date) archiveDate);
            for (DynamicObject entry : bill.getDynamicObjectCollection(prop.getEntryEntity())) {
                Date start = entry.getDate(prop.getStartDate());
                if (start != null && new SimpleDateFormat("yyyy-MM-dd").format(start).compareTo(day) <= 0) {
                    String message = ResManager.loadKDString("考勤档案{0}已归档至{1}，不能{2}。", "BillArchiveControlService_0",
                            "wtc-wtbs-business", attFile.get("number"), day, param.getOpName());
                    result.computeIfAbsent(bill.getLong("id"), key -> new LinkedHashMap<>())
                            .computeIfAbsent(entry.getLong("id"), key -> new ArrayList<>()).add(message);
                }
            }
        }
        return result;
    }
}

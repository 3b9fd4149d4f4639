/* Stand-in for the attendance base application's OpenAPI bill service, over the stored trip bills
 * (wtam_busitripbill). */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;

public class BillOpenApiService {

    private static final BillOpenApiService INSTANCE = new BillOpenApiService();

    public static BillOpenApiService getInstance() {
        return INSTANCE;
    }

    /** Fills a missing attendance file version from the attendance file. */
    public void setBillAttFileInfo(List<DynamicObject> billDys) {
        for (DynamicObject bill : billDys) {
            if (bill.getDynamicObject("attfilebasef7") == null) {
                bill.set("attfilebasef7", bill.getDynamicObject("attfile"));
            }
        }
    }

    /** The stored bills with the numbers of the given bills, by bill number. */
    public Map<String, DynamicObject> getExistBillInfo(ExtendedDataEntity[] dataEntities, String entryName, String notTripField) {
        List<String> billNos = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillNo).collect(Collectors.toList());
        return MemoryStore.query("wtam_busitripbill", new QFilter("billno", "in", billNos)).stream()
                .collect(Collectors.toMap(bill -> bill.getString("billno"), Function.identity(), (a, b) -> b));
    }

    /** Refuses the change of a stored no-trip bill; null when there is nothing to say. */
    public List<String> changeBillCheck(ExtendedDataEntity dataEntity, String entryName, String notTripField,
                                        Map<String, DynamicObject> existBillInfo) {
        DynamicObject stored = existBillInfo.get(dataEntity.getBillNo());
        if (stored != null && stored.getBoolean(notTripField)) {
            return Collections.singletonList(WTCBaseKDString.invalidNotChange());
        }
        return null;
    }
}

/* Stand-in for the attendance base application's unified bill messages. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    public static String notEffAttFile(String billName, String attFileNumber) {
        return ResManager.loadKDString("考勤档案{1}已失效，不能处理该{0}单。", "BillUnifyKDStringHelper_0", "wtc-wtbs-business", billName, attFileNumber);
    }

    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}单不是最新单据，不能重复变更。", "BillUnifyKDStringHelper_1", "wtc-wtbs-business", billName);
    }

    public static String emptyAttFile(String billName) {
        return ResManager.loadKDString("该{0}单没有考勤档案，不能变更。", "BillUnifyKDStringHelper_2", "wtc-wtbs-business", billName);
    }
}

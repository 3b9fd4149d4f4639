/* Stand-in for the attendance base application's common messages. */
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class WTCBaseKDString {

    public static String invalidNotChange() {
        return ResManager.loadKDString("无需出差的单据不能变更。", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}

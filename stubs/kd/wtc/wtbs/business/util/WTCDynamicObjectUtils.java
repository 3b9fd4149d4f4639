/* Stand-in for the attendance base application's data row helper. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /** The id of a reference field (or of a plain id field), 0 when empty. */
    public static long getBaseDataId(DynamicObject dataEntity, String name) {
        return dataEntity.getLong(name);
    }
}

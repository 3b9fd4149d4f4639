/* Stand-in for the host platform's multi-select reference property: its rows hold the referenced
 * id in "fbasedataid_id". */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, String refTable) {
        super(name, "mulref", refTable, itemType(name));
    }

    private static DynamicObjectType itemType(String name) {
        DynamicObjectType type = new DynamicObjectType(name, null);
        type.addProperty(new DynamicProperty("fbasedataid_id", "long", null, null));
        return type;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }
}

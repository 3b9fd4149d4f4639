/* Stand-in for the host platform's entry (row collection) type; its rows carry "seq". */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name, null);
        addProperty(new DynamicProperty("seq", "long", null, null));
    }
}

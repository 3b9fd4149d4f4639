/* Stand-in for the host platform's row type: its name, the table its rows are stored in and its
 * properties. Every type has an "id" property. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private final String name;
    private final String table;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String table) {
        this.name = name;
        this.table = table;
        addProperty(new DynamicProperty("id", "long", null, null));
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}

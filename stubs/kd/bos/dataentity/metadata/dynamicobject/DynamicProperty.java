/* Stand-in for the host platform's entity property: a name, a kind and, for references,
 * multi-references and entries, the table or row type it points to. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicProperty implements Serializable {

    private final String name;
    /** text, long, boolean, decimal, date, ref, mulref or entry */
    private final String kind;
    private final String refTable;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refTable, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refTable = refTable;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefTable() {
        return refTable;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}

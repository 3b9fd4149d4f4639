/* Stand-in for the host platform's data service of one form or table, over the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** A new empty row of this form or table. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MemoryStore.typeOf(entityName));
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject[] found = loadDynamicObjectArray(new QFilter("id", "=", id).toArray());
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public void update(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.save(dataEntity);
        }
    }
}

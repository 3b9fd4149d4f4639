/* Stand-in for the host platform's wrapper of one bill handed to validators. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public String getBillNo() {
        return dataEntity.containsProperty("billno") ? dataEntity.getString("billno") : null;
    }
}

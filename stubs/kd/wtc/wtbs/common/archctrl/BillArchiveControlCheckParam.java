/* Stand-in for the attendance base application's archive control request: the bills, their field
 * names and the operation. */
package kd.wtc.wtbs.common.archctrl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillArchiveControlCheckParam {

    private final List<DynamicObject> billDys;
    private final TpBillEntityProp entityProp;
    private final String opKey;
    private String opName;
    private BillTypeEnum billTypeEnum;
    private String appId;
    private String entityId;

    public BillArchiveControlCheckParam(List<DynamicObject> billDys, TpBillEntityProp entityProp, String opKey) {
        this.billDys = billDys;
        this.entityProp = entityProp;
        this.opKey = opKey;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public TpBillEntityProp getEntityProp() {
        return entityProp;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
        this.billTypeEnum = billTypeEnum;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}

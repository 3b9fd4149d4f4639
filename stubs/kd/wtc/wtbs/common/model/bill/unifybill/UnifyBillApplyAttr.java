/* Stand-in for the attendance base application's check settings of an operation. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private final String appId;
    private final String entityId;
    private String entityNumber;
    private String opKey;
    private List<DynamicObject> billDys;
    private UnifyBillEntityCheckContext billEntityCheckContext;
    private Map<String, List<Map<String, Object>>> attachments;
    private boolean checkWarning;
    private BillSourceTypeEnum sourceType;

    public UnifyBillApplyAttr(String appId, String entityId) {
        this.appId = appId;
        this.entityId = entityId;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }

    public void setAttachments(Map<String, List<Map<String, Object>>> attachments) {
        this.attachments = attachments;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }
}

/* Stand-in for the attendance application's exception bill record. */
package kd.wtc.wtp.common.model.invalidexbill;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class InValidExBillDto {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The record as a store row. */
    public Map<String, Object> toRow() {
        return new LinkedHashMap<>(values);
    }

    public void setBillno(String billno) {
        values.put("billno", billno);
    }

    public void setBilltype(String billtype) {
        values.put("billtype", billtype);
    }

    public void setBillid(long billid) {
        values.put("billid", billid);
    }

    public void setBillentryid(long billentryid) {
        values.put("billentryid", billentryid);
    }

    public void setAttfilebo(long attfilebo) {
        values.put("attfilebo", attfilebo);
    }

    public void setAttfilevid(long attfilevid) {
        values.put("attfilevid", attfilevid);
    }

    public void setExinfo(String exinfo) {
        values.put("exinfo", exinfo);
    }

    public void setStartdate(Date startdate) {
        values.put("startdate", startdate);
    }

    public void setEnddate(Date enddate) {
        values.put("enddate", enddate);
    }

    public void setOrgId(long orgId) {
        values.put("org", orgId);
    }
}

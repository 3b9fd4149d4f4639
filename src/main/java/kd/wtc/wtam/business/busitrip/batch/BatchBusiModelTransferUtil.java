/*
 * Turns a batch business trip bill into trip bills (wtam_busitripbill): one trip bill per line
 * (entryentity), whose id is the line id, and one entry per trip segment (subentryentity), whose id
 * is the segment id. The line's number, attendance file, org and status and the segment fields are
 * copied, and the header period is set from the entries.
 */
package kd.wtc.wtam.business.busitrip.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;

/**
 * 批量出差申请单转换为出差单
 */
public final class BatchBusiModelTransferUtil {

    /**
     * 行程上复制到出差单分录的字段
     */
    private static final String[] SEGMENT_FIELDS = {"seq", "busitriptype", "startdate", "enddate", "startmethod",
            "endmethod", "triptime", "owndate", "unit"};

    private BatchBusiModelTransferUtil() {
    }

    /**
     * @param batchBillDy 批量出差申请单
     * @param lineIndex   明细行下标，-1 为全部
     * @param segIndex    行程下标，-1 为全部
     * @return 每个明细行对应的出差单
     */
    public static List<DynamicObject> transferBatchBusiEntryToBusiTrip(DynamicObject batchBillDy, int lineIndex, int segIndex) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtam_busitripbill");
        DynamicObjectCollection lines = batchBillDy.getDynamicObjectCollection("entryentity");
        List<DynamicObject> tpBillDys = new ArrayList<>(lines.size());
        for (int index = 0; index < lines.size(); index++) {
            if (lineIndex >= 0 && lineIndex != index) {
                continue;
            }
            DynamicObject line = lines.get(index);
            DynamicObject tpBillDy = helper.generateEmptyDynamicObject();
            tpBillDy.set("id", line.getLong("id"));
            tpBillDy.set("billno", line.getString("entrybillno"));
            tpBillDy.set("billstatus", line.getString("entrybillstatus"));
            tpBillDy.set("attfile", line.getDynamicObject("attfile"));
            tpBillDy.set("attfilebasef7", line.getDynamicObject("attfilebasef7"));
            tpBillDy.set("org", line.getDynamicObject("entryorg"));
            DynamicObjectCollection segments = line.getDynamicObjectCollection("subentryentity");
            DynamicObjectCollection entries = tpBillDy.getDynamicObjectCollection("entryentity");
            for (int segment = 0; segment < segments.size(); segment++) {
                if (segIndex >= 0 && segIndex != segment) {
                    continue;
                }
                DynamicObject segmentDy = segments.get(segment);
                DynamicObject entry = entries.addNew();
                entry.set("id", segmentDy.getLong("id"));
                for (String field : SEGMENT_FIELDS) {
                    entry.set(field, segmentDy.get(field));
                }
            }
            BusiTripBillService.getInstance().setMinStartAndMaxEnd(tpBillDy);
            tpBillDys.add(tpBillDy);
        }
        return tpBillDys;
    }
}

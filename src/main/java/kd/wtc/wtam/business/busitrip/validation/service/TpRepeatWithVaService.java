/*
 * Looks up the leave bills (wtam_vabill: attfile, billno, startdate, enddate) of the attendance
 * files of the trip bills under check, for the trip-versus-leave overlap check.
 */
package kd.wtc.wtam.business.busitrip.validation.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;

/**
 * @description: 出差单与请假单重复校验服务
 */
public class TpRepeatWithVaService {

    /**
     * 按考勤档案ID获取请假单
     */
    public Map<Long, List<VaBillVo>> getVaBillVoInfoMap(ExtendedDataEntity[] dataEntities) {
        // A set removes duplicates, so bills of the same file lead to one id in the query.
        Set<Long> attFileIds = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("attfile.id"))
                .collect(Collectors.toSet());
        // The leave bills of all the files are loaded with one "in" query rather than one query
        // per file.
        DynamicObject[] vaBillDys = HRBaseServiceHelper.create("wtam_vabill")
                .loadDynamicObjectArray(new QFilter("attfile", "in", attFileIds).toArray());
        Map<Long, List<VaBillVo>> vaBillVoInfoMap = new HashMap<>(attFileIds.size());
        for (DynamicObject vaBillDy : vaBillDys) {
            // Leave bills are grouped under their file id; files without leave bills get no key at
            // all.
            vaBillVoInfoMap.computeIfAbsent(vaBillDy.getLong("attfile"), key -> new ArrayList<>())
                    .add(new VaBillVo(vaBillDy.getString("billno"), vaBillDy.getDate("startdate"), vaBillDy.getDate("enddate")));
        }
        return vaBillVoInfoMap;
    }
}

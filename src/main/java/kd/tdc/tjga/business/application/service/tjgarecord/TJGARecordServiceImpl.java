/*
 * Keeps one assessment record per apply bill in step with that bill. For each given id it loads
 * the bill and finds the record already linked to it, or builds a new one. It then copies person,
 * status and result onto the record and saves all records in one call.
 */
package kd.tdc.tjga.business.application.service.tjgarecord;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;

/**
 * 每张申请单一行评定记录：首次同步时新建，之后更新
 */
public class TJGARecordServiceImpl implements TJGARecordService, JobAssessApplyConstants {

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper(RECORD_ENTITY);

    @Override
    public void sync(List<Long> applyIds) {
        DynamicObject[] applyBills = ApplyBillRepository.query("id,person,assessstatus,assessresult",
                new QFilter[] { new QFilter("id", "in", applyIds) });
        // Keyed by the linked apply bill id; if two records point at the same bill, the first one
        // read is kept and updated.
        Map<Long, DynamicObject> applyIdToRecord = Arrays.stream(RECORD_HELPER.query("",
                new QFilter[] { new QFilter("assessapply", "in", applyIds) }))
                .collect(Collectors.toMap(dy -> dy.getLong("assessapply.id"), Function.identity(), (v1, v2) -> v1));
        // An id with no matching apply bill produces no record, because the stream runs over the
        // bills found, not over applyIds.
        DynamicObject[] records = Arrays.stream(applyBills).map(applyBill -> {
            DynamicObject record = applyIdToRecord.get(applyBill.getLong("id"));
            if (record == null) {
                record = RECORD_HELPER.generateEmptyDynamicObject();
                // A new record links to its bill through a blank apply bill object that carries
                // only the id.
                DynamicObject assessApply = ApplyBillRepository.generateEmptyDynamicObject();
                assessApply.set("id", applyBill.getLong("id"));
                record.set("assessapply", assessApply);
            }
            record.set("person", applyBill.get("person"));
            record.set("assessstatus", applyBill.getString("assessstatus"));
            record.set("assessresult", applyBill.getString("assessresult"));
            return record;
        }).toArray(DynamicObject[]::new);
        RECORD_HELPER.save(records);
    }
}

/*
 * Gives static access to the apply bill entity. Every method hands its arguments straight to one
 * HRBaseServiceHelper bound to tjga_jobassessapply, so queries, blank objects and saves all target
 * the same entity.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;

/**
 * 职级评定申请单
 */
public class ApplyBillRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(JobAssessApplyConstants.APPLY_ENTITY);

    public static DynamicObject queryApplyBillById(String selectFields, long id) {
        return SERVICE_HELPER.queryOne(selectFields, new QFilter[] { new QFilter("id", "=", id) });
    }

    public static DynamicObject[] query(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.query(selectFields, filters);
    }

    /**
     * Gives a blank bill of this entity; TJGARecordServiceImpl uses it as a bare reference holding
     * only an id.
     */
    public static DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public static void saveOne(DynamicObject dynamicObject) {
        SERVICE_HELPER.saveOne(dynamicObject);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }
}

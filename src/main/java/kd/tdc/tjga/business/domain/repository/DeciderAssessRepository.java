/*
 * A static wrapper over one HRBaseServiceHelper bound to the review decision entity
 * tjga_deciderassess. Each method passes its arguments straight through for single or multiple
 * queries, blank objects, saves and deletion by id.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 复核决定单
 */
public class DeciderAssessRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_deciderassess");

    public static DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(selectFields, filters);
    }

    public static DynamicObject[] query(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.query(selectFields, filters);
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }

    public static void deleteById(long id) {
        // Deletes by primary key rather than by filter.
        SERVICE_HELPER.deleteOne(id);
    }
}

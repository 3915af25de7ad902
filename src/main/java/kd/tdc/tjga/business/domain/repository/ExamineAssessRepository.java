/*
 * A static wrapper over one HRBaseServiceHelper bound to tjga_examineassess, the examiner review
 * entity; query, blank object, save and filter delete calls all pass straight through to it.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考核复核单
 */
public class ExamineAssessRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_examineassess");

    public static DynamicObject queryOneExamineAssess(String selectFields, QFilter[] filters) {
        // Single-row lookup; use queryExamineAssess when the filters can match several reviews.
        return SERVICE_HELPER.queryOne(selectFields, filters);
    }

    public static DynamicObject[] queryExamineAssess(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.query(selectFields, filters);
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }

    public static void deleteByFilter(QFilter[] filters) {
        SERVICE_HELPER.deleteByFilter(filters);
    }
}

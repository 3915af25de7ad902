/*
 * A static wrapper over one HRBaseServiceHelper bound to tjga_examschedule, the exam arrangement
 * entity. It passes through lookup by id, batch save and deletion by filter;
 * ExamArrangeApplicationService uses the filter delete to drop the arrangements of given apply
 * bills.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考核安排
 */
public class ExamArrangeRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_examschedule");

    public static DynamicObject queryExamArrangeById(String selectFields, long id) {
        return SERVICE_HELPER.queryOne(selectFields, new QFilter[] { new QFilter("id", "=", id) });
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }

    public static void deleteByFilter(QFilter[] filters) {
        SERVICE_HELPER.deleteByFilter(filters);
    }
}

/*
 * A static wrapper over one HRBaseServiceHelper bound to tjga_msgmaintain, the message record
 * entity. Lookups, blank objects and saves pass straight through, with saveOne for a single record
 * and save for a batch.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息记录
 */
public class MsgMaintainRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_msgmaintain");

    public static DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(selectFields, filters);
    }

    public static DynamicObject[] query(String selectFields, QFilter[] filters) {
        return SERVICE_HELPER.query(selectFields, filters);
    }

    /**
     * Gives a blank record to fill in and then pass to save or saveOne.
     */
    public static DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }

    public static void saveOne(DynamicObject dynamicObject) {
        SERVICE_HELPER.saveOne(dynamicObject);
    }
}

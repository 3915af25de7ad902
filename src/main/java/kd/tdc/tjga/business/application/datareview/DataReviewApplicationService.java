/*
 * A thin layer for the data review step that saves changed apply bills through the apply bill
 * repository.
 */
package kd.tdc.tjga.business.application.datareview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;

/**
 * 资料复核应用服务
 */
public class DataReviewApplicationService {

    /**
     * 保存申请单
     */
    public void updateSimpleDynamicObject(DynamicObject[] applyBills) {
        ApplyBillRepository.save(applyBills);
    }
}

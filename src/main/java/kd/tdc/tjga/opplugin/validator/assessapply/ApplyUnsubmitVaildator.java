/*
 * Validates withdrawing a submitted apply bill. For each bill in the operation it reads the
 * assessment status, and adds an error naming the bill number when that status is waiting to apply
 * or finished.
 */
package kd.tdc.tjga.opplugin.validator.assessapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @description: 申请单撤销提交：仅已提交且评定未完成的单据可撤销
 */
public class ApplyUnsubmitVaildator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String assessStatus = dy.getString("assessstatus");
            // Any status other than these two codes passes this check.
            if (HRStringUtils.equals(assessStatus, AssessStatusEnum.WAITAPPLY.getValue())
                    || HRStringUtils.equals(assessStatus, AssessStatusEnum.FINISHED.getValue())) {
                addErrorMessage(dataEntity, ResManager.loadKDString("单据“{0}”未提交或评定已完成，无法撤销提交。",
                        "ApplyUnsubmitVaildator_0", "tdc-tjga-opplugin", dy.getString("billno")));
            }
        }
    }
}

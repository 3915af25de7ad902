/*
 * Before a modified exam arrangement is submitted, re-reads each arrangement's examinestatus from
 * storage and rejects it unless the status is still "20". When it is, every assessment linked to
 * the arrangement must still have status "10". Either failure adds the same fatal error and sets
 * the option variable "error_status_changed" to "1".
 */
package kd.tdc.tjga.opplugin.validator.exam.schedule;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;

/**
 * 修改评审安排提交前：
 * 校验单据状态是否改变或者被评委评审
 *
 */
public class ModifyExamArrangeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            long examScheduleId = dy.getLong("id");
            // The status is read from storage rather than from the submitted entity, so a change
            // made by someone else since loading is detected. An arrangement deleted since then
            // has no status.
            DynamicObject examScheduleInDb = ExamArrangeRepository.queryExamArrangeById("examinestatus", examScheduleId);
            String examineStatus = examScheduleInDb == null ? null : examScheduleInDb.getString("examinestatus");
            if(!"20".equals(examineStatus)) { //已提交状态
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败，当前单据状态已变更或者评委已经进行评价。","ModifyExamArrangeValidator_0","tdc-tjga-opplugin"));
                getOption().setVariableValue("error_status_changed", "1");
            } else {
                //查询单据是否被评委更改过
                DynamicObject[] examineAssess = ExamineAssessRepository.queryExamineAssess("id,examinestatus", new QFilter[]{new QFilter("examschedule", "=", examScheduleId)});
                // allMatch on an empty array is true, so an arrangement with no linked assessments
                // can be modified.
                boolean canModify = Arrays.stream(examineAssess).allMatch(dyn -> ExamStatusEnum.WAIT_EXAM.getValue().equals(dyn.getString("examinestatus")));
                if(!canModify) {
                    getOption().setVariableValue("error_status_changed", "1");
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败，当前单据状态已变更或者评委已经进行评价。","ModifyExamArrangeValidator_0","tdc-tjga-opplugin"));
                }
            }
        }
    }
}

/*
 * Reads and saves the apply bills linked to approval forms for the result approval step.
 */
package kd.tdc.tjga.business.application.resultapproval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;

/**
 * 职级职等决议单审批应用服务
 */
public class InitApprovalApplicationService implements JobAssessApplyConstants {

    /**
     * 决议单关联的申请单
     */
    public DynamicObject[] getApplyDatasByApproval(List<Long> approvalIds) {
        // Matches bills whose approvalform reference is in approvalIds; a bill linked to none of
        // them is not returned.
        return ApplyBillRepository.query("", new QFilter[] { new QFilter(APPROVAL_FORM_FIELD, "in", approvalIds) });
    }

    public void updateApplyDatas(DynamicObject[] applyDatas) {
        ApplyBillRepository.save(applyDatas);
    }
}

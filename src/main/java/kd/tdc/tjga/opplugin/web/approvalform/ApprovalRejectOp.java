/*
 * Applies a reject of grade-and-level resolution bills to their application data. Inside the
 * transaction, every linked application row has approvalstatus set to "10" and is saved. Unlike
 * approve and terminate, the assessment fields stay unchanged, no record sync runs and no workflow
 * task is touched.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;

/**
 * @Description: 职级职等决议单审批 驳回
 */
public class ApprovalRejectOp extends HRDataBaseOp {
    /**
     * 启动事务前的操作：驳回职级职等决议单后，修改对应申请数据的审批状态
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        InitApprovalApplicationService service = new InitApprovalApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = service.getApplyDatasByApproval(approvalIds);
        for (DynamicObject applyData : applyDatas) {
            applyData.set("approvalstatus", "10");
        }
        service.updateApplyDatas(applyDatas);
    }
}

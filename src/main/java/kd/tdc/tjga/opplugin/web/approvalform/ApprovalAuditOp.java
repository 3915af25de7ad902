/*
 * Applies the approve decision of grade-and-level resolution bills to their linked application
 * rows, then completes the matching workflow tasks. Inside the transaction, the rows found through
 * InitApprovalApplicationService get new assessment and approval values, are saved, and are synced
 * through TJGARecordService. After the transaction, the rows are fetched again, their tasks are
 * assigned to the current user, and their activity instances are consented in one batch. The two
 * callbacks share no state, so each looks the rows up from the resolution ids itself.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @Description: 职级职等决议单审批 审核
 */
public class ApprovalAuditOp extends HRDataBaseOp {

    /**
     * 启动事务前的操作：审核职级职等决议单后，修改对应申请数据的审核节点、审核状态、审核结果和审批状态，并同步记录
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        InitApprovalApplicationService service = new InitApprovalApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = service.getApplyDatasByApproval(approvalIds);
        for (DynamicObject applyData : applyDatas) {
            applyData.set("assessnode", null);
            applyData.set("assessstatus", AssessStatusEnum.FINISHED.getValue());
            // The assessment result is copied from each row's resoluteres field, while the node,
            // status and approval status get fixed values.
            applyData.set("assessresult", applyData.getString("resoluteres"));
            applyData.set("approvalstatus", "20");
        }
        service.updateApplyDatas(applyDatas);
        TJGARecordService tjgaRecordService = (TJGARecordService) ServiceFactory.getService(TJGARecordService.class);
        // Sync is called with the application ids only after updateApplyDatas has saved the new
        // values.
        tjgaRecordService.sync(Arrays.stream(applyDatas).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 启动事务后的操作：把申请数据对应的任务分配给当前用户，再批量同意任务
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {

        super.afterExecuteOperationTransaction(e);
        InitApprovalApplicationService service = new InitApprovalApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = service.getApplyDatasByApproval(approvalIds);
        // Instance ids are collected before the loop. They are consented in one batch only after
        // every row's task has been assigned to the current user.
        List<Long> instanceIds = Arrays.stream(applyDatas).map(data -> data.getLong("instanceid")).collect(Collectors.toList());
        // 当前登录用户ID
        Long currSysUserId = RequestContext.get().getCurrUserId();

        Arrays.stream(applyDatas).forEach(dyn -> {
            long applyId = dyn.getLong("id");
            long instanceId = dyn.getLong("instanceid");
            // The business key is the application id as a string. The process instance id found
            // for it is checked for null below.
            Long processInstanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(applyId));
            // 将活动实例的任务分配给当前用户
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "assignTask", new Object[]{instanceId, Collections.singletonList(currSysUserId), null});
            // When no process instance matches the key, only the activity task assignment through
            // the hrcs service is made.
            if (processInstanceId != null) {
                WorkflowServiceHelper.updateParticipant(processInstanceId, Collections.singletonList(currSysUserId));
            }
        });
        // 批量同意任务
        ActvGenerateExtService.batchConsentTask(instanceIds, null);
    }
}

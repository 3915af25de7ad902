/*
 * Applies termination of grade-and-level resolution bills to their application data, then consents
 * the related workflow tasks. Inside the transaction, each linked row gets the same assessment and
 * approval values as on approve, except that the result is the fixed "30" rather than the row's
 * resoluteres. The rows are then saved and synced. After the transaction, the rows are looked up
 * again from the resolution ids and their activity instances are consented in one batch.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @Description: 职级职等决议单 终止
 */
public class ApprovalTerminalOp extends HRDataBaseOp {

    /**
     * 启动事务前的操作：终止职级职等决议单后，修改对应申请数据的审核节点、审核状态、审核结果和审批状态，并同步记录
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
            applyData.set("assessresult", "30");
            applyData.set("approvalstatus", "20");
        }
        service.updateApplyDatas(applyDatas);
        TJGARecordService tjgaRecordService = (TJGARecordService) ServiceFactory.getService(TJGARecordService.class);
        // Sync is called with the application ids only after updateApplyDatas has saved the new
        // values.
        tjgaRecordService.sync(Arrays.stream(applyDatas).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 启动事务后的操作：批量同意申请数据对应的任务
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        InitApprovalApplicationService service = new InitApprovalApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = service.getApplyDatasByApproval(approvalIds);
        // Unlike the approve operation, no task is reassigned to the current user before the batch
        // consent below.
        List<Long> instanceIds = Arrays.stream(applyDatas).map(data -> data.getLong("instanceid")).collect(Collectors.toList());

        // 批量同意任务
        ActvGenerateExtService.batchConsentTask(instanceIds, null);
    }
}

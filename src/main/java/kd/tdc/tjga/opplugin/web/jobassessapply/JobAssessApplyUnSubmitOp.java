/*
 * Withdraws submitted job assessment applications back to the employee-apply node, once the
 * unsubmit validator has passed. For each bill it sets the wait-apply status and clears the
 * submitter and submit time. It also undoes the work of whichever node the bill had reached: a
 * data review bill loses its recheck status, and a review arrangement bill loses its exam
 * arrangement status. After the bills are saved, the exam arrangements of the review arrangement
 * bills are deleted by bill id.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplyUnsubmitVaildator;

public class JobAssessApplyUnSubmitOp  extends HRDataBaseOp
        implements HRBaseConstants, JobAssessApplyConstants {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 增加撤销提交校验器
        args.addValidator(new ApplyUnsubmitVaildator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("assessstatus");
        fieldKeys.add("assessresult");
        fieldKeys.add("assessnode");
        fieldKeys.add("recheckstatus");
        fieldKeys.add("examarrangestatus");
        fieldKeys.add("reviewevaluateentry");
        fieldKeys.add("submiter");
        fieldKeys.add("submittime");
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        ExamArrangeApplicationService examArrangeApplicationService = new ExamArrangeApplicationService();

        String operationKey = args.getOperationKey();
        // The whole transaction step is skipped for any other operation key bound to this plugin.
        if (StringUtils.equals(operationKey, "unsubmit")) {
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Long> arrangeApplyBillIds = new ArrayList<>(dataEntities.length);
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("assessstatus", AssessStatusEnum.WAITAPPLY.getValue());
                String currAssessNode = dataEntity.getString("assessnode");
                // The current node is read before it is overwritten further down, so this branch
                // must stay above the reset to EMPAPPLY.
                if (AssessNodeEnum.DATAREVIEW.getValue().equals(currAssessNode)) {
                    dataEntity.set("recheckstatus", null);
                } else if (AssessNodeEnum.REVIEW_ARRANGE.getValue().equals(currAssessNode)) {
                    // Example: of three bills where one is at REVIEW_ARRANGE, the list gets one id
                    // and only that bill's arrangements are deleted below.
                    arrangeApplyBillIds.add(dataEntity.getLong("id"));
                    dataEntity.set("examarrangestatus", null);
                }
                dataEntity.set("assessnode", AssessNodeEnum.EMPAPPLY.getValue());
                dataEntity.set("submiter", null);
                dataEntity.set("submittime", null);
            }
            // 保存申请单数据
            ApplyBillRepository.save(dataEntities);
            // Skips the delete call when no bill was at the review arrangement node.
            if (arrangeApplyBillIds.size() > 0) {
                examArrangeApplicationService.deleteByApply(arrangeApplyBillIds);
            }
        }
    }
}

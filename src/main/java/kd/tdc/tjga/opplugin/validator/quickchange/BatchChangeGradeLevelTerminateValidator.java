/*
 * Blocks termination of batch grade-and-level change bills when none of the selected bills can be
 * terminated. It collects the ids of all data entities and asks BatchChangeGradeLevelFormService
 * for the matching processing bills. A fatal error is raised only when that query returns nothing.
 */
package kd.tdc.tjga.opplugin.validator.quickchange;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.formservice.BatchChangeGradeLevelFormService;
import kd.tdc.tjga.common.constants.QuickChangeConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 批量调整职级职等单据 终止校验器
 */
public class BatchChangeGradeLevelTerminateValidator extends HRDataBaseValidator implements QuickChangeConstants {
    @Override
    public void validate() {
        //单据规则校验
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (HRArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        //获取单据Id
        List<Long> idList = Arrays.stream(dataEntities).map(d -> d.getDataEntity().getLong("id")).collect(Collectors.toList());
        //查询可终止的处理中单据，没有则报错
        List<DynamicObject> processingBills = new BatchChangeGradeLevelFormService().getProcessingBills(idList);
        if (HRCollUtil.isEmpty(processingBills)) {
            String listStr = ResManager.loadKDString("仅可终止单据状态为“待重新提交、已提交、审批中、审批通过”且员工的调整状态为”待调整“的单据。", "BatchChangeGradeLevelTerminateValidator_1", "tdc-tjga-opplugin");
            String billStr = ResManager.loadKDString("操作失败，当前单据状态已变更。", "BatchChangeGradeLevelTerminateValidator_2", "tdc-tjga-opplugin");
            // The error is attached to the first entity. When the operate key contains "list", the
            // message lists the bill and adjustment states that allow termination; otherwise it
            // says the bill state has changed. If even one bill is returned, no entity gets an
            // error.
            addFatalErrorMessage(dataEntities[0], StringUtils.contains(getOperateKey(), "list") ? listStr : billStr);
        }
    }
}

/*
 * Checks a batch grade-and-level change bill before it is saved by running four entry checks
 * through BatchChangeGradeLevelFormService in a fixed order. Each check returns a string. The
 * first non-empty string becomes an error on the first data entity and validation stops, so later
 * checks never run on a bill that already failed an earlier one.
 */
package kd.tdc.tjga.opplugin.validator.quickchange;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.formservice.BatchChangeGradeLevelFormService;
import kd.tdc.tjga.common.constants.QuickChangeConstants;

/**
 * @Description: 批量调整职级职等单据保存校验器
 */
public class BatchChangeGradeLevelSaveValidator extends HRDataBaseValidator implements QuickChangeConstants {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (HRArrayUtils.isEmpty(dataEntities))
            return;
        // Only the first data entity is read. Its changeentry rows are passed to every check, and
        // every error is attached to that same entity.
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        DynamicObjectCollection entryObjs = dataEntity.getDynamicObjectCollection("changeentry");
        if (HRCollUtil.isEmpty(entryObjs))
            return;
        BatchChangeGradeLevelFormService formService = new BatchChangeGradeLevelFormService();
        // 1、离职员工不可调整职级职等
        String dimissionName = formService.empDimission(entryObjs);
        if (HRStringUtils.isNotEmpty(dimissionName)) {
            // The returned string fills the {0} placeholder of the localized message, so the error
            // shows whatever the service returned.
            String dismissionStr = ResManager.loadKDString("员工“{0}”已经离职，无法继续调整职级职等。", "BatchChangeGradeLevelSaveValidator_0", "tdc-tjga-opplugin", dimissionName);
            addErrorMessage(dataEntities[0], dismissionStr);
            return;
        }
        // 2、员工是否已在其他处理中的单据中
        String billStatus = dataEntity.getString("billstatus");
        // The bill's own number goes to isInProcessing only when billstatus is non-empty. With an
        // empty status, null is passed instead.
        String billno = HRStringUtils.isEmpty(billStatus) ? null : dataEntity.getString("billno");
        // Unlike the other checks, the returned string is used as the whole error message, not as
        // a placeholder value.
        String errorMsg = formService.isInProcessing(entryObjs, billno);
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            addErrorMessage(dataEntities[0], errorMsg);
            return;
        }
        // 3、职级职等不可同时为空
        String nameNumStr = formService.gradeAndLevelBothEmpty(entryObjs);
        if (HRStringUtils.isNotEmpty(nameNumStr)) {
            String bothEmptyStr = ResManager.loadKDString("员工“{0}”调整后的职级和职等不能同时为空。", "BatchChangeGradeLevelSaveValidator_1", "tdc-tjga-opplugin", nameNumStr);
            addErrorMessage(dataEntities[0], bothEmptyStr);
            return;
        }
        // 4、调整前后的职级职等不能完全相同
        String nameNumSameStr = formService.sameValue(entryObjs);
        if (HRStringUtils.isNotEmpty(nameNumSameStr)) {
            String sameStr = ResManager.loadKDString("员工“{0}”调整前后的职级职等信息没有变化，请重新确认。", "BatchChangeGradeLevelSaveValidator_2", "tdc-tjga-opplugin", nameNumSameStr);
            addErrorMessage(dataEntities[0], sameStr);
            return;
        }
    }
}

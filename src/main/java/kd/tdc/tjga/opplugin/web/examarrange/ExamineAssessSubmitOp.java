/*
 * Registers ExamineAssessValidator for the examiner's submit on tjga_examineassess (key submit).
 */
package kd.tdc.tjga.opplugin.web.examarrange;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.assessapply.ExamineAssessValidator;

/**
 * @description 考核复核 提交操作插件
 */
public class ExamineAssessSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new ExamineAssessValidator());
    }
}

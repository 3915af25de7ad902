/*
 * Registers ExamDeciderValidator for the decider's submit on tjga_deciderassess (key do_submit).
 */
package kd.tdc.tjga.opplugin.web.examarrange;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.assessapply.ExamDeciderValidator;

/**
 * @description 复核决定 提交操作插件
 */
public class ExamDeciderSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new ExamDeciderValidator());
    }
}

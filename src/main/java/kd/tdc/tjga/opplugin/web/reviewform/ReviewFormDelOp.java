/*
 * Prepares the review form delete by setting an option variable when validators are registered.
 */
package kd.tdc.tjga.opplugin.web.reviewform;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 评审表单删除事件 操作插件
 */
public class ReviewFormDelOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Set here so the value exists before validation runs.
        this.getOption().setVariableValue("ignorerefentityids","tjga_rankstandard");
    }

}

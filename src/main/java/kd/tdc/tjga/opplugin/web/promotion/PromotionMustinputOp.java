/*
 * Registers PromotionMustinputValidator for the promotion bill's nominee list check.
 */
package kd.tdc.tjga.opplugin.web.promotion;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.promotion.PromotionMustinputValidator;

/**
 * @description 提拔名单 必填校验操作插件
 */
public class PromotionMustinputOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new PromotionMustinputValidator());
    }
}

/*
 * Checks a void request on batch grade-level change bills. It requests the bill status and change
 * entries and registers BatchChangeGradeLevelTerminateValidator, making no data changes itself.
 */
package kd.tdc.tjga.opplugin.web.quickchange;

import com.google.common.collect.Lists;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.common.constants.QuickChangeConstants;
import kd.tdc.tjga.opplugin.validator.quickchange.BatchChangeGradeLevelTerminateValidator;

/**
 * @description 批量变更职级 作废操作校验器
 */
public class BatchChangeGradeLevelTerminateCheckOp extends HRDataBaseOp implements QuickChangeConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        // Adds to the keys already requested rather than replacing them.
        eventArgs.getFieldKeys().addAll(Lists.newArrayList("billstatus", "changeentry"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new BatchChangeGradeLevelTerminateValidator());
    }
}

/*
 * Guards the save of a batch grade-level change. It requests the bill status and change entries,
 * registers BatchChangeGradeLevelSaveValidator, and lets the caller abort the operation through an
 * option variable before the transaction begins.
 */
package kd.tdc.tjga.opplugin.web.quickchange;

import com.google.common.collect.Lists;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.common.constants.QuickChangeConstants;
import kd.tdc.tjga.opplugin.validator.quickchange.BatchChangeGradeLevelSaveValidator;

/**
 * @description 批量变更职级调动-保存状态校验
 */
public class BatchChangeGradeLevelSaveCheckOp extends HRDataBaseOp implements QuickChangeConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        eventArgs.getFieldKeys().addAll(Lists.newArrayList("billstatus", "changeentry"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new BatchChangeGradeLevelSaveValidator());
    }


    /**
     * 执行事务前，按操作参数决定是否取消操作
     *
     * @param e 操作参数
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption operateOption = this.getOption();
        String isOpCancel = operateOption.getVariableValue("isopcancel", null);
        // Only the exact value "1" cancels. When the variable was never set, the default null does
        // not match, so the save goes on.
        if (HRStringUtils.equals(isOpCancel, "1")){
            e.setCancel(true);
        }
    }
}

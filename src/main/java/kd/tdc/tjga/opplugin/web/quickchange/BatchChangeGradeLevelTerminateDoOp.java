/*
 * Voids batch grade-level change bills. Once the same terminate validator as the check operation
 * has passed, it collects the bill ids and asks the form service for the bills still being
 * processed. It then hands those bills, with the void reason from the operation option, to the
 * service to terminate. The extra field keys add the void-related fields and each change entry's
 * status to the loaded bills.
 */
package kd.tdc.tjga.opplugin.web.quickchange;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.formservice.BatchChangeGradeLevelFormService;
import kd.tdc.tjga.common.constants.QuickChangeConstants;
import kd.tdc.tjga.opplugin.validator.quickchange.BatchChangeGradeLevelTerminateValidator;

/**
 * @description 批量变更职级调动-作废后业务处理
 */
public class BatchChangeGradeLevelTerminateDoOp extends HRDataBaseOp implements QuickChangeConstants{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        eventArgs.getFieldKeys().addAll(Lists.newArrayList("billstatus", "changeentry","terminater","terreason",
                "terminatetime","changeentry.changestatus","auditstatus"));
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators( eventArgs);
        eventArgs.addValidator(new BatchChangeGradeLevelTerminateValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        // An option without a reason gives an empty string, not null.
        String terreason = this.getOption().getVariableValue("terreason","");
        List<Long> ids = Arrays.stream(dataEntities).map(d -> d.getLong("id")).collect(Collectors.toList());
        // No bills in the call means nothing to look up or void, so the step ends early.
        if(HRCollUtil.isEmpty(ids)){
            return;
        }
        // Only the bills the service returns for these ids are voided, not necessarily every
        // selected bill.
        List<DynamicObject> processingBills = new BatchChangeGradeLevelFormService().getProcessingBills(ids);
        // 业务处理
        new BatchChangeGradeLevelFormService().terminateBill(terreason,processingBills);

    }




}

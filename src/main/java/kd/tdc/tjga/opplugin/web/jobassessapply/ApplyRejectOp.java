/*
 * Rejects a job assessment application by sending each bill back to the employee-apply node with
 * assessment status "10" and wiping every recheck field, then writing the bills through the data
 * review service. The field keys added in onPreparePropertys are the ones the transaction step
 * sets, so the two lists have to stay in step.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.application.datareview.DataReviewApplicationService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 申请驳回 操作插件
 * */
public class ApplyRejectOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Each key here is one the transaction step writes, so a field added below must also be
        // requested here.
        fieldKeys.addAll(Lists.newArrayList("rechecktime","recheckoperator","recheckjudge",
                "recheckstatus","recheckres","assessstatus","assessnode"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DataReviewApplicationService dataReviewApplicationService=new DataReviewApplicationService();
        // 获取操作中的单据，重置考核节点、考核状态及复核信息
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("assessnode", AssessNodeEnum.EMPAPPLY.getValue());
            dataEntity.set("assessstatus", AssessStatusEnum.WAITAPPLY.getValue());
            dataEntity.set("recheckstatus",null);
            dataEntity.set("recheckres",null);
            dataEntity.set("recheckjudge",null);
            dataEntity.set("rechecktime",null);
            dataEntity.set("recheckoperator",null);
        }
        // Saves all rejected bills in one call, only after every entity has been reset.
        dataReviewApplicationService.updateSimpleDynamicObject(dataEntities);

    }

}

/*
 * After the operation's transaction, starts a scheduled job. It stores an empty custom parameter
 * map for one job id, then dispatches a second task id, running it serially or not as that first
 * job id's setting decides.
 */
package kd.tdc.tjga.opplugin.web.quickchange;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.task.ScheduleExecutor;
import kd.tdc.tjga.common.constants.QuickChangeConstants;

public class BatchChangeGradeLevelEffectOp extends HRDataBaseOp implements QuickChangeConstants {



       @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e){
           // 创建定时任务调度器
           ScheduleExecutor scheduleExecutor = new ScheduleExecutor();

           // 配置自定义参数
           Map<String, Object> customParams = new HashMap<>(4);
           // 保存自定义参数
           scheduleExecutor.setJobCustomParams("4J2FHAUJA2MB", customParams);

           // 调度任务
           scheduleExecutor.dispatch("4J2FTE0JDMV4", ScheduleExecutor.isSerialWithJobTask("4J2FHAUJA2MB"));

    }
}

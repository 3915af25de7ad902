/*
 * Passes scheduler work to ScheduleServiceHelper: saving a job's custom parameters, dispatching a
 * task serially or not, and asking whether a job runs serially.
 */
package kd.tdc.tjga.business.task;

import java.util.Map;

import kd.bos.schedule.ScheduleServiceHelper;

/**
 * 调度计划执行器
 */
public class ScheduleExecutor {

    /**
     * 保存调度作业的自定义参数
     */
    public void setJobCustomParams(String jobId, Map<String, Object> customParams) {
        ScheduleServiceHelper.setCustomParams(jobId, customParams);
    }

    /**
     * 调度任务，serial 为 true 时串行执行
     */
    public void dispatch(String taskId, boolean serial) {
        ScheduleServiceHelper.dispatch(taskId, serial);
    }

    /**
     * 作业是否串行执行
     */
    public static boolean isSerialWithJobTask(String jobId) {
        return ScheduleServiceHelper.isSerial(jobId);
    }
}

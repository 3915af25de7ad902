/*
 * Derives an exam arrangement's review end time from its start time and duration, and deletes
 * arrangements by the apply bills they belong to.
 */
package kd.tdc.tjga.business.application.arrange;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;

/**
 * 考核安排应用服务
 */
public class ExamArrangeApplicationService {

    /**
     * 复核结束时间 = 复核开始时间 + 复核时长（分钟）；任一为空时结束时间为空
     */
    public static void countReviewTime(DynamicObject examArrange) {
        Date reviewStartTime = examArrange.getDate("reviewstarttime");
        Date reviewEndTime = null;
        if (reviewStartTime != null && examArrange.get("reviewduration") != null) {
            // Duration is in minutes: a start of 09:00 with reviewduration 90 adds 90 × 60000 ms,
            // giving an end of 10:30.
            long duration = TimeUnit.MINUTES.toMillis(examArrange.getLong("reviewduration"));
            reviewEndTime = new Date(reviewStartTime.getTime() + duration);
        }
        // Set even when it is null, so a cleared start or duration also clears an old end time.
        examArrange.set("reviewendtime", reviewEndTime);
    }

    /**
     * 删除申请单的考核安排
     */
    public void deleteByApply(List<Long> applyIds) {
        ExamArrangeRepository.deleteByFilter(new QFilter[] { new QFilter("assessapply", "in", applyIds) });
    }
}

package kd.tdc.tjga.common.constants;

/**
 * 职级评定申请单常量
 */
public interface JobAssessApplyConstants {

    /**
     * 职级评定申请单
     */
    String APPLY_ENTITY = "tjga_jobassessapply";

    /**
     * 申请单上关联职级职等决议单的字段
     */
    String APPROVAL_FORM_FIELD = "approvalform";

    /**
     * 职级评定记录，每张申请单一行
     */
    String RECORD_ENTITY = "tjga_jobassessrecord";
}

/*
 * Entity numbers and status codes for batch grade and level change bills;
 * BatchChangeGradeLevelFormService reads them by implementing this interface.
 */
package kd.tdc.tjga.common.constants;

import java.util.Arrays;
import java.util.List;

/**
 * 批量调整职级职等常量
 */
public interface QuickChangeConstants {

    /**
     * 批量调整职级职等单
     */
    String BATCH_CHANGE_ENTITY = "tjga_batchchangegradelevel";

    /**
     * 员工档案，离职员工的 dimission 为 true
     */
    String EMPLOYEE_ENTITY = "hrpi_employee";

    /**
     * 单据状态：已提交、审批通过、待重新提交、已废弃、审批中
     */
    String BILL_STATUS_SUBMITTED = "B";
    String BILL_STATUS_APPROVED = "C";
    String BILL_STATUS_RESUBMIT = "D";
    String BILL_STATUS_DISCARDED = "F";
    /**
     * Discarded, F, is the only declared bill status left out of the processing list below, so a
     * discarded bill never counts as in progress.
     */
    String BILL_STATUS_APPROVING = "G";

    /**
     * 处理中的单据状态：待重新提交、已提交、审批中、审批通过
     */
    List<String> PROCESSING_BILL_STATUS = Arrays.asList(BILL_STATUS_RESUBMIT, BILL_STATUS_SUBMITTED,
            BILL_STATUS_APPROVING, BILL_STATUS_APPROVED);

    /**
     * 员工调整状态：待调整、已作废
     */
    String CHANGE_STATUS_WAIT = "1";
    String CHANGE_STATUS_DISCARDED = "3";
}

/*
 * Checks and discards batch job grade and level change bills. Each check takes the change entry
 * rows and returns text for the caller to show, or an empty text when nothing fails. Processing
 * bills are those in the resubmit, submitted, approving or approved status that still hold a row
 * waiting to change. The in-processing check and the discard both build on that query.
 */
package kd.tdc.tjga.business.formservice;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.common.constants.QuickChangeConstants;

/**
 * 批量调整职级职等表单服务。调整明细 changeentry 每行：员工 employee（name、number），
 * 调整前 oldjobgrade/oldjoblevel，调整后 newjobgrade/newjoblevel，调整状态 changestatus
 */
public class BatchChangeGradeLevelFormService implements QuickChangeConstants {

    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper(BATCH_CHANGE_ENTITY);

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper(EMPLOYEE_ENTITY);

    /**
     * 已离职的员工，“姓名（工号）”以“、”连接；没有时为空
     */
    public String empDimission(DynamicObjectCollection entries) {
        // Reads dimission for all listed employees in one query; an employee counts as departed
        // only when the flag is Boolean TRUE, so a missing or null flag counts as still employed.
        List<Long> employeeIds = entries.stream().map(row -> row.getLong("employee.id")).collect(Collectors.toList());
        Set<Long> dimissionIds = Arrays.stream(EMPLOYEE_HELPER.query("id,dimission",
                new QFilter[] { new QFilter("id", "in", employeeIds) }))
                .filter(employee -> Boolean.TRUE.equals(employee.get("dimission")))
                .map(employee -> employee.getLong("id")).collect(Collectors.toSet());
        // Rows keep their entry order, and an employee listed twice appears twice.
        return joinNameNumber(entries, row -> dimissionIds.contains(row.getLong("employee.id")));
    }

    /**
     * 员工在 billno 以外处理中的单据上待调整时，给出提示；没有时为空
     */
    public String isInProcessing(DynamicObjectCollection entries, String billno) {
        // Has no extra filter, so it scans every processing bill in the store and skips the bill
        // being edited by its billno.
        for (DynamicObject bill : queryProcessingBills(new QFilter[0])) {
            if (HRStringUtils.equals(billno, bill.getString("billno"))) {
                continue;
            }
            Set<Long> waitEmployeeIds = bill.getDynamicObjectCollection("changeentry").stream().filter(this::isWaiting)
                    .map(row -> row.getLong("employee.id")).collect(Collectors.toSet());
            for (DynamicObject row : entries) {
                // Stops at the first clash, so only one employee and one bill are named even when
                // several clash.
                if (waitEmployeeIds.contains(row.getLong("employee.id"))) {
                    return ResManager.loadKDString("员工“{0}”已存在处理中的单据“{1}”，无法继续调整职级职等。",
                            "BatchChangeGradeLevelFormService_0", "tdc-tjga-business", nameNumber(row), bill.getString("billno"));
                }
            }
        }
        return "";
    }

    /**
     * 调整后职级和职等都为空的员工
     */
    public String gradeAndLevelBothEmpty(DynamicObjectCollection entries) {
        // A row where only one of new grade or new level is set does not match.
        return joinNameNumber(entries, row -> row.get("newjobgrade") == null && row.get("newjoblevel") == null);
    }

    /**
     * 调整前后职级职等都相同的员工
     */
    public String sameValue(DynamicObjectCollection entries) {
        // A row matches only when both the grade id and the level id equal their old values; a
        // change to either one keeps the row out.
        return joinNameNumber(entries, row -> row.getLong("newjobgrade.id") == row.getLong("oldjobgrade.id")
                && row.getLong("newjoblevel.id") == row.getLong("oldjoblevel.id"));
    }

    /**
     * 单据状态为待重新提交、已提交、审批中、审批通过，且有待调整员工的单据
     */
    public List<DynamicObject> getProcessingBills(List<Long> billIds) {
        // Keeps only the bills among billIds that pass the processing filter; other ids are left
        // out.
        return queryProcessingBills(new QFilter[] { new QFilter("id", "in", billIds) });
    }

    /**
     * 作废单据：记录作废人、原因和时间，待调整的员工改为已作废
     */
    public void terminateBill(String terReason, List<DynamicObject> bills) {
        // Takes one timestamp for the whole batch, so every bill discarded together records the
        // same time.
        Date now = new Date();
        for (DynamicObject bill : bills) {
            bill.set("billstatus", BILL_STATUS_DISCARDED);
            bill.set("terminater", RequestContext.get().getCurrUserId());
            bill.set("terreason", terReason);
            bill.set("terminatetime", now);
            // Only waiting rows become discarded; rows in any other status keep it.
            bill.getDynamicObjectCollection("changeentry").stream().filter(this::isWaiting)
                    .forEach(row -> row.set("changestatus", CHANGE_STATUS_DISCARDED));
        }
        // Saves all bills in one call after every change has been made.
        BILL_HELPER.save(bills.toArray(new DynamicObject[0]));
    }

    private List<DynamicObject> queryProcessingBills(QFilter[] filters) {
        // Copies the caller's filters into an array one slot longer and appends the status filter,
        // so the caller's array is left untouched; for example, one id filter becomes that filter
        // plus the status filter.
        QFilter[] allFilters = Arrays.copyOf(filters, filters.length + 1);
        allFilters[filters.length] = new QFilter("billstatus", "in", PROCESSING_BILL_STATUS);
        // Runs the waiting-row check in memory on each loaded bill, after the status filter in the
        // query.
        return Arrays.stream(BILL_HELPER.query("", allFilters))
                .filter(bill -> bill.getDynamicObjectCollection("changeentry").stream().anyMatch(this::isWaiting))
                .collect(Collectors.toList());
    }

    private boolean isWaiting(DynamicObject row) {
        return CHANGE_STATUS_WAIT.equals(row.getString("changestatus"));
    }

    private static String joinNameNumber(DynamicObjectCollection entries, Predicate<DynamicObject> match) {
        return entries.stream().filter(match).map(BatchChangeGradeLevelFormService::nameNumber)
                .collect(Collectors.joining("、"));
    }

    private static String nameNumber(DynamicObject row) {
        return row.getString("employee.name") + "（" + row.getString("employee.number") + "）";
    }
}

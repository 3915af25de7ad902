/*
 * Checks the plugins for tjga_batchchangegradelevel bills, whose changeentry rows each hold one
 * employee's old and new grade and level plus a change status. The covered plugins are the save
 * check, the terminate check, the terminate action and the effect dispatch. Employees are seeded
 * in hrpi_employee by storeEmployees, bills are built by bill and change, and the operation's
 * messages are compared word for word. The effect test reads back what ScheduleServiceHelper
 * recorded.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.OperationResult;
import kd.tdc.tjga.opplugin.web.quickchange.BatchChangeGradeLevelEffectOp;
import kd.tdc.tjga.opplugin.web.quickchange.BatchChangeGradeLevelSaveCheckOp;
import kd.tdc.tjga.opplugin.web.quickchange.BatchChangeGradeLevelTerminateCheckOp;
import kd.tdc.tjga.opplugin.web.quickchange.BatchChangeGradeLevelTerminateDoOp;

class BatchChangeJobsTest extends HostTestBase {

    static final String BILL = "tjga_batchchangegradelevel";

    /** Employee 1 is 张三（E001）, 2 is 李四（E002）; only those in dimissionIds have left. */
    private static void storeEmployees(long... dimissionIds) {
        for (long id = 1; id <= 2; id++) {
            // Only the first id passed is marked as departed, so storeEmployees(2) marks employee
            // 2 alone. Calling it with no ids rewrites both rows as not departed.
            boolean left = dimissionIds.length > 0 && dimissionIds[0] == id;
            store("hrpi_employee", row("id", id, "dimission", left));
        }
    }

    private static DynamicObject change(long employee, Long oldGrade, Long newGrade, Long oldLevel, Long newLevel, String status) {
        // Null grade or level ids become null references. Name and number follow from the id: 1
        // gives 张三 and E001, 2 gives 李四 and E002.
        return row("employee", row("id", employee, "name", employee == 1 ? "张三" : "李四", "number", "E00" + employee),
                "oldjobgrade", oldGrade == null ? null : ref(oldGrade), "newjobgrade", newGrade == null ? null : ref(newGrade),
                "oldjoblevel", oldLevel == null ? null : ref(oldLevel), "newjoblevel", newLevel == null ? null : ref(newLevel),
                "changestatus", status);
    }

    private static DynamicObject bill(long id, String status, DynamicObject... changes) {
        // The billno "BC-" plus the id is the name shown in the conflicting-bill message.
        return row("id", id, "billno", "BC-" + id, "billstatus", status, "changeentry", entry(changes));
    }

    private List<String> saveCheck(DynamicObject first, DynamicObject second) {
        // Always saves bill 1 with status "A", so conflicts can only come from other stored bills.
        return run(new BatchChangeGradeLevelSaveCheckOp(), "save", bill(1, "A", first, second)).getMessages();
    }

    /**
     * GRADE_UP raises employee 1's grade from 1 to 2 at level 5; LEVEL_UP has no grades and raises
     * employee 2's level from 1 to 2. Both rows are real changes and pass every rule.
     */
    private static final DynamicObject GRADE_UP = change(1, 1L, 2L, 5L, 5L, "1"), LEVEL_UP = change(2, null, null, 1L, 2L, "1");

    @Test
    void saveCheckPassesWhenEveryoneChanges() {
        storeEmployees();
        assertTrue(run(new BatchChangeGradeLevelSaveCheckOp(), "save", bill(1, "A", GRADE_UP, LEVEL_UP)).isSuccess());
    }

    @Test
    void saveCheckStopsAtTheFirstFailingRule() {
        storeEmployees(2);
        // Row 1 breaks the rule that the new grade and level cannot both be empty, yet only row
        // 2's departure is reported. The rules therefore run one at a time over all rows and stop
        // at the first rule that fails.
        assertEquals(Collections.singletonList("员工“李四（E002）”已经离职，无法继续调整职级职等。"),
                saveCheck(change(1, 1L, null, 5L, null, "1"), LEVEL_UP));
        // Re-storing clears the departure, so the next rule, both new values empty on row 1, now
        // reports.
        storeEmployees();
        assertEquals(Collections.singletonList("员工“张三（E001）”调整后的职级和职等不能同时为空。"),
                saveCheck(change(1, 1L, null, 5L, null, "1"), LEVEL_UP));
        // Row 2 has the same grade (3) and level (1) before and after, so the no-change rule
        // fires.
        assertEquals(Collections.singletonList("员工“李四（E002）”调整前后的职级职等信息没有变化，请重新确认。"),
                saveCheck(GRADE_UP, change(2, 3L, 3L, 1L, 1L, "1")));
        // With isopcancel set to "1", the save fails and returns no messages.
        option.setVariableValue("isopcancel", "1");
        OperationResult cancelled = run(new BatchChangeGradeLevelSaveCheckOp(), "save", bill(1, "A", GRADE_UP, LEVEL_UP));
        assertFalse(cancelled.isSuccess());
        assertEquals(Collections.emptyList(), cancelled.getMessages());
    }

    @Test
    void anotherProcessingBillWaitingOnTheEmployeeBlocksTheSave() {
        storeEmployees();
        // A stored bill 2 with status "G" and employee 1 still at change status "1" blocks the
        // save.
        store(BILL, bill(2, "G", change(1, 1L, 2L, null, null, "1")));
        assertEquals(Collections.singletonList("员工“张三（E001）”已存在处理中的单据“BC-2”，无法继续调整职级职等。"), saveCheck(GRADE_UP, LEVEL_UP));
        // Status A, status F, and status C with the employee's row at change status "3" do not
        // block. Each store replaces bill 2 before the next save.
        for (DynamicObject notProcessing : new DynamicObject[] { bill(2, "A", change(1, 1L, 2L, null, null, "1")),
                bill(2, "F", change(1, 1L, 2L, null, null, "1")), bill(2, "C", change(1, 1L, 2L, null, null, "3")) }) {
            store(BILL, notProcessing);
            assertEquals(Collections.emptyList(), saveCheck(GRADE_UP, LEVEL_UP));
        }
        store(BILL, bill(2, "B", change(1, 1L, 2L, null, null, "1")));
        // A stored bill in status "B" does not block a save of that same bill 2, so the check
        // skips the bill being saved.
        assertTrue(run(new BatchChangeGradeLevelSaveCheckOp(), "save", row("id", 2L, "billno", "BC-2", "billstatus", "B",
                "changeentry", entry(GRADE_UP, LEVEL_UP))).isSuccess());
    }

    @Test
    void voidCheckRefusesBillsNoLongerProcessing() {
        // Bill 1 (status D, row still at "1") may be terminated. Bill 2 (F) and bill 3 (B, row at
        // "3") are refused.
        store(BILL, bill(1, "D", GRADE_UP), bill(2, "F", change(1, 1L, 2L, null, null, "3")), bill(3, "B", change(1, 1L, 2L, null, null, "3")));
        assertTrue(run(new BatchChangeGradeLevelTerminateCheckOp(), "terminate", stored(BILL, 1)).isSuccess());
        OperationResult refused = run(new BatchChangeGradeLevelTerminateCheckOp(), "terminate", stored(BILL, 2), stored(BILL, 3));
        assertFalse(refused.isSuccess());
        // Under the "terminate" key the two refusals come back as a single generic message.
        assertEquals(Collections.singletonList("操作失败，当前单据状态已变更。"), refused.getMessages());
        // Under "list_terminate" the same refusal states the allowed bill statuses and change
        // status instead.
        assertEquals(Collections.singletonList("仅可终止单据状态为“待重新提交、已提交、审批中、审批通过”且员工的调整状态为”待调整“的单据。"),
                run(new BatchChangeGradeLevelTerminateCheckOp(), "list_terminate", stored(BILL, 2)).getMessages());
    }

    @Test
    void voidTerminatesOnlyTheProcessingBills() {
        // Bill 1 (C) has one row at change status "1" and one at "2"; bill 2 (A) is not eligible
        // and must stay as it was.
        store(BILL, bill(1, "C", GRADE_UP, change(2, 3L, 3L, 1L, 2L, "2")), bill(2, "A", LEVEL_UP));
        // The termination reason reaches the plugin through the shared option and is copied onto
        // the terminated bill.
        option.setVariableValue("terreason", "重复提交");
        assertTrue(run(new BatchChangeGradeLevelTerminateDoOp(), "terminate", stored(BILL, 1), stored(BILL, 2)).isSuccess());
        DynamicObject voided = stored(BILL, 1);
        assertEquals("F", voided.getString("billstatus"));
        assertEquals(USER, voided.getLong("terminater"));
        assertEquals("重复提交", voided.getString("terreason"));
        assertNotNull(voided.getDate("terminatetime"));
        // Only the pending row moves from "1" to "3"; the row already at "2" keeps its status.
        assertArrayEquals(new Object[] { "3", "2" }, voided.getDynamicObjectCollection("changeentry").stream()
                .map(row -> row.getString("changestatus")).toArray());
        DynamicObject untouched = stored(BILL, 2);
        assertEquals("A", untouched.getString("billstatus"));
        assertNull(untouched.get("terreason"));
    }

    @Test
    void effectDispatchesTheScheduledTask() {
        // Marks this job key as set to true so the effect plugin goes on to dispatch.
        ScheduleServiceHelper.setSerial("4J2FHAUJA2MB", true);
        assertTrue(run(new BatchChangeGradeLevelEffectOp(), "effect", bill(1, "C", GRADE_UP)).isSuccess());
        assertEquals(Collections.emptyMap(), ScheduleServiceHelper.getJobCustomParams().get("4J2FHAUJA2MB"));
        assertEquals(1, ScheduleServiceHelper.getDispatched().size());
        // Exactly one dispatch happens, recorded as the task key and true.
        assertArrayEquals(new Object[] { "4J2FTE0JDMV4", true }, ScheduleServiceHelper.getDispatched().get(0));
    }
}

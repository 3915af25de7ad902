/*
 * Exercises the exam-arrangement and review plugins: handler checks on decider and examiner
 * submits, score validation, adjustment of an arrangement through modify_arrange_submit, and the
 * review-form delete. storeArrangement seeds schedule 30 with examiners 1 and 2, decider 5 and one
 * message record per bill. submitted builds the adjusted arrangement that the plugin receives.
 * Tests then compare the stored examine and decider bills, the message records, and the messages
 * sent or retracted through MessageCenterServiceHelper. The plugin also leaves its working sets
 * and flags in option variables, some of them Base64-serialised, which tests read back after the
 * run.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.opplugin.web.examarrange.ExamDeciderSubmitOp;
import kd.tdc.tjga.opplugin.web.examarrange.ExamineAssessSubmitOp;
import kd.tdc.tjga.opplugin.web.examarrange.ModifyExamArrangeOp;
import kd.tdc.tjga.opplugin.web.reviewform.ReviewFormDelOp;

class ExamReviewJobsTest extends HostTestBase {

    static final String SCHEDULE = "tjga_examschedule", EXAMINE = "tjga_examineassess", DECIDER = "tjga_deciderassess",
            MSG = "tjga_msgmaintain", APPLY = "tjga_jobassessapply";

    /**
     * PAST is the epoch; FUTURE is 86,400,000 ms, that is 24 hours, after the moment the class
     * loads.
     */
    static final Date PAST = new Date(0), FUTURE = new Date(System.currentTimeMillis() + 86_400_000L);

    @Test
    void onlyTheHandlerSubmitsADecision() {
        store(DECIDER, row("id", 40L, "secuser", ref(USER)));
        assertTrue(run(new ExamDeciderSubmitOp(), "do_submit", stored(DECIDER, 40)).isSuccess());
        // Once the current user is 8, the bill's secuser (7) no longer matches and the submit
        // fails.
        RequestContext.get().setCurrUserId(8L);
        OperationResult result = run(new ExamDeciderSubmitOp(), "do_submit", stored(DECIDER, 40));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("您已不是当前单据的处理人，无法操作该单据。"), result.getMessages());
    }

    @Test
    void examinerSubmitsScoresInRange() {
        // Scores 80 and 100 both fall in the form's range 0 to 100, so the upper bound is
        // inclusive.
        assertEquals(Collections.emptyList(), submitEvaluation("20", item("\"score\":80") + "," + item("\"score\":100"), "\"优\""));
    }

    @Test
    void evaluationMustBeCompleteAndInRange() {
        // 100.5 is above rangehigh 100; the message names the item as "沟通-L2" and is prefixed with
        // the apply bill's number.
        assertEquals(Collections.singletonList("JA-1：沟通-L2的分值不可超过分值区间。"), submitEvaluation("20", item("\"score\":100.5"), "\"优\""));
        // A null score and an empty overall result each add a message, the item first and the
        // result second.
        assertEquals(Arrays.asList("JA-1：请对“沟通>L2”进行评价。", "JA-1：请填写“评议结果”。"), submitEvaluation("20", item("\"score\":null"), "\"\""));
        // With review type "30" and a blank rank name, the missing evaluation is reported under
        // the item name alone.
        assertEquals(Collections.singletonList("JA-1：请对“沟通”进行评价。"),
                submitEvaluation("30", "{\"capItemName\":\"沟通\",\"caprankName\":\" \",\"ranknum\":0}", "\"优\""));
        RequestContext.get().setCurrUserId(8L);
        assertEquals(Collections.singletonList("JA-1：您已不是当前单据的处理人，无法操作该单据。"), submitEvaluation("20", item("\"score\":80"), "\"优\""));
    }

    private static String item(String value) {
        // Builds one JSON item for item 沟通, rank L2, plus the given field; callers join several
        // items with commas.
        return "{\"capItemName\":\"沟通\",\"caprankName\":\"L2\"," + value + "}";
    }

    private List<String> submitEvaluation(String reviewType, String items, String assessResult) {
        // Every call re-stores review form 50 with range 0 to 100, which the option JSON selects
        // through reviewformv.id.
        store("tjga_reviewform", row("id", 50L, "reviewtype", reviewType, "rangelow", 0L, "rangehigh", 100L));
        // The examine bill embeds apply bill JA-1, whose number prefixes every message.
        store(EXAMINE, row("id", 20L, "secuser", ref(USER), "assessapply", row("id", 1L, "billno", "JA-1")));
        // The plugin reads the entered evaluation from this option variable rather than from the
        // bill.
        option.setVariableValue("fieldsResultMaps", "{\"judgeevalway\":\"10\",\"reviewformv.id\":50,"
                + "\"capItemViewResultMapLists\":[" + items + "],\"assessResult\":" + assessResult + "}");
        return run(new ExamineAssessSubmitOp(), "submit", stored(EXAMINE, 20)).getMessages();
    }

    /** Stored: examiners 1 and 2 (bills 21, 22), decider 5 (bill 40), each with a record of a message sent earlier. */
    private void storeArrangement(Date reviewStartTime) {
        store(SCHEDULE, arrangement(reviewStartTime));
        store(APPLY, row("id", 1L, "billno", "JA-1", "reviewevaluateentry", entry(row("examsysuser", ref(1)))));
        store(EXAMINE, row("id", 21L, "examschedule", ref(30), "secuser", ref(1), "examinestatus", "10", "assessapply", ref(1)),
                row("id", 22L, "examschedule", ref(30), "secuser", ref(2), "examinestatus", "10", "assessapply", ref(1)));
        store(DECIDER, row("id", 40L, "examschedule", ref(30), "secuser", ref(5)));
        store("bos_user", row("id", 90L, "person", ref(900)));
        for (Object[] bill : new Object[][] { { 21L, EXAMINE }, { 22L, EXAMINE }, { 40L, DECIDER } }) {
            // msgid is 500 plus the bill id, so bill 21 gives 521 and bill 40 gives 540, the ids
            // expected later in the retracted set.
            store(MSG, row("msgid", 500L + (long) bill[0], "billid", bill[0], "entityname", bill[1], "status", "10"));
        }
    }

    private static DynamicObject arrangement(Date reviewStartTime) {
        // The duration is 60 and the end time is deliberately stale (1 ms), so a test can see the
        // end time being recomputed.
        return row("id", 30L, "examinestatus", "20", "assessapply", ref(1), "person", ref(900), "reviewstarttime",
                reviewStartTime, "reviewvenue", "Room A", "reviewmode", ref(1), "reviewduration", 60L, "reviewendtime", new Date(1));
    }

    /**
     * Each user id u maps to person 800+u and employee 700+u; examiner user 3, for example, gets
     * person 803, which later appears as resoer.
     */
    private static DynamicObject submitted(Date reviewStartTime, long deciderUser, long... examinerUsers) {
        DynamicObject arrangement = arrangement(reviewStartTime);
        for (long user : examinerUsers) {
            arrangement.getDynamicObjectCollection("examiner_entry").add(row("examiner_person", ref(800 + user),
                    "examiner_employee", ref(700 + user), "examiner_user", ref(user), "examiner_ctteeper", null));
        }
        arrangement.getDynamicObjectCollection("decider_entry").add(row("decider_person", ref(800 + deciderUser),
                "decider_employee", ref(700 + deciderUser), "decider_user", ref(deciderUser), "decider_ctteeper", null));
        return arrangement;
    }

    private DynamicObject message(String template) {
        // Returns the first sent message that uses the template, or null if none does.
        return MessageCenterServiceHelper.getMessages().values().stream()
                .filter(message -> template.equals(message.get("template"))).findFirst().orElse(null);
    }

    private static DynamicObject record(long billId) {
        // Reads the first message record whose billid matches; the message id itself is not used.
        return stored(MSG, new QFilter("billid", "=", billId))[0];
    }

    @Test
    void adjustedArrangementReplacesExaminersAndDecider() {
        storeArrangement(PAST);
        // Decider 6 replaces 5, examiner 1 is dropped, 2 is kept and 3 is added.
        assertTrue(run(new ModifyExamArrangeOp(), "modify_arrange_submit", submitted(PAST, 6, 2, 3)).isSuccess());

        DynamicObject[] examineBills = stored(EXAMINE, new QFilter("examschedule", "=", 30L));
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), ids(examineBills, "secuser.id"));
        DynamicObject copied = stored(EXAMINE, new QFilter("secuser", "=", 3L))[0];
        assertEquals("10", copied.getString("examinestatus"));
        assertEquals(1L, copied.getLong("assessapply.id"));
        assertEquals(803L, copied.getLong("resoer.id"));
        // Dropped examiner 1 loses bill 21 and its record turns to "20", while kept examiner 2's
        // record stays "10".
        assertNull(stored(EXAMINE, 21));
        assertEquals("20", record(21).getString("status"));
        assertEquals("10", record(22).getString("status"));
        // The messages for the deleted examine bill 21 and the replaced decider bill 40 are
        // retracted.
        assertEquals(new HashSet<>(Arrays.asList(521L, 540L)), MessageCenterServiceHelper.getRetracted());

        DynamicObject[] deciderBills = stored(DECIDER);
        assertEquals(1, deciderBills.length);
        assertEquals(6L, deciderBills[0].getLong("secuser.id"));
        // The decider is replaced by a new bill rather than by editing bill 40.
        assertNotEquals(40L, deciderBills[0].getLong("id"));
        assertEquals("20", record(40).getString("status"));

        DynamicObject applyBill = stored(APPLY, 1);
        assertEquals(6L, applyBill.getLong("resoluteuser.id"));
        DynamicObject[] reviewers = applyBill.getDynamicObjectCollection("reviewevaluateentry").toArray(new DynamicObject[0]);
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), ids(reviewers, "examsysuser.id"));
        assertTrue(Arrays.stream(reviewers).allMatch(reviewer -> "10".equals(reviewer.getString("examstatus"))));

        // Only the newly added examiner 3 gets an evaluation message, and it links to that
        // examiner's new bill.
        assertEquals(Collections.singletonList(3L), message("tjga_evaluation").get("receivers"));
        assertEquals("?formId=tjga_examineassess&pkId=" + copied.getLong("id"), message("tjga_evaluation").get("url"));
        assertEquals(Collections.singletonList(6L), message("tjga_overallevaluation").get("receivers"));
        assertEquals("10", record(copied.getLong("id")).getString("status"));
        assertEquals("10", record(deciderBills[0].getLong("id")).getString("status"));

        DynamicObject saved = stored(SCHEDULE, 30);
        assertEquals(USER, saved.getLong("modifier"));
        assertEquals(USER, saved.getLong("handler"));
        // The end time is start plus duration: epoch 0 plus 60 minutes gives 3,600,000 ms.
        assertEquals(new Date(3_600_000L), saved.getDate("reviewendtime"));
    }

    @Test
    void unchangedExaminersAndDeciderKeepTheirBills() {
        storeArrangement(PAST);
        assertTrue(run(new ModifyExamArrangeOp(), "modify_arrange_submit", submitted(PAST, 5, 1, 2)).isSuccess());
        // The plugin serialises its examiner sets into the "exam" option variable; the cast is
        // unchecked.
        Map<String, Set<Long>> exam = (Map<String, Set<Long>>) SerializationUtils.deSerializeFromBase64(option.getVariableValue("exam"));
        // Same decider and examiners: nothing is new or deleted, both examiners are only modified,
        // and no messages are sent or retracted.
        assertEquals(Collections.emptySet(), exam.get("newUserIdSet"));
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), exam.get("modifyUserIdSet"));
        assertEquals(Collections.emptySet(), exam.get("delExamBillIdSet"));
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L)), ids(stored(EXAMINE), "id"));
        assertEquals(Collections.singleton(40L), ids(stored(DECIDER), "id"));
        assertTrue(MessageCenterServiceHelper.getMessages().isEmpty());
        assertTrue(MessageCenterServiceHelper.getRetracted().isEmpty());
    }

    @Test
    void changedStatusStopsTheAdjustment() {
        storeArrangement(PAST);
        // The stored status "10" no longer matches the submitted "20", so the adjustment is
        // refused and the error flag is set.
        store(SCHEDULE, row("id", 30L, "examinestatus", "10"));
        OperationResult result = run(new ModifyExamArrangeOp(), "modify_arrange_submit", submitted(PAST, 6, 2, 3));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("操作失败，当前单据状态已变更或者评委已经进行评价。"), result.getMessages());
        assertEquals("1", option.getVariableValue("error_status_changed"));

        // A fresh option keeps the previous run's error flag from satisfying the next assertion.
        option = new OperateOption();
        store(SCHEDULE, arrangement(PAST));
        // Examiner 2's bill now has status "20", which also stops the adjustment, and no examine
        // bill for user 3 is added.
        store(EXAMINE, row("id", 22L, "examschedule", ref(30), "secuser", ref(2), "examinestatus", "20"));
        assertFalse(run(new ModifyExamArrangeOp(), "modify_arrange_submit", submitted(PAST, 6, 2, 3)).isSuccess());
        assertEquals("1", option.getVariableValue("error_status_changed"));
        assertEquals(2, stored(EXAMINE).length);

        // deleted since it was loaded, as a withdrawn application's arrangement is
        option = new OperateOption();
        // The schedule is removed after the arrangement object was built, and that refusal sets
        // the same flag.
        new HRBaseServiceHelper(SCHEDULE).deleteOne(30L);
        assertFalse(run(new ModifyExamArrangeOp(), "modify_arrange_submit", submitted(PAST, 6, 2, 3)).isSuccess());
        assertEquals("1", option.getVariableValue("error_status_changed"));
    }

    @Test
    void onlySetAndDifferentReviewInfoCountsAsChanged() {
        // An unchanged venue, an empty venue, a null start time and a null mode all count as
        // unchanged.
        assertFalse(reviewInfoChanged("reviewvenue", "Room A"));
        assertFalse(reviewInfoChanged("reviewvenue", ""));
        assertFalse(reviewInfoChanged("reviewstarttime", null));
        // After submitting a null start time, the stored schedule has no end time.
        assertNull(stored(SCHEDULE, 30).get("reviewendtime"));
        assertFalse(reviewInfoChanged("reviewmode", null));
        assertTrue(reviewInfoChanged("reviewmode", ref(2)));
        assertTrue(reviewInfoChanged("reviewstarttime", new Date(FUTURE.getTime() + 1)));
        assertTrue(reviewInfoChanged("reviewvenue", "Room B"));
        // a future review with changed info notifies the employee, kept examiners and the decider
        assertEquals(Collections.singletonList(90L), message("tjga_arrange_adjust_emp").get("receivers"));
        Set<Object> notified = new HashSet<>();
        MessageCenterServiceHelper.getMessages().values().stream().filter(m -> "tjga_arrange_adjust".equals(m.get("template")))
                .forEach(m -> notified.addAll((List<?>) m.get("receivers")));
        // The arrangement-adjust message reaches the kept examiners 1 and 2 and decider 5.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 5L)), notified);
    }

    private boolean reviewInfoChanged(String field, Object value) {
        // Clears the tables and captured messages so each probe starts from the same stored
        // arrangement.
        resetHost();
        storeArrangement(FUTURE);
        DynamicObject arrangement = submitted(FUTURE, 5, 1, 2);
        arrangement.set(field, value);
        assertTrue(run(new ModifyExamArrangeOp(), "modify_arrange_submit", arrangement).isSuccess());
        // The plugin stores the flag Base64-serialised in the option.
        return (Boolean) SerializationUtils.deSerializeFromBase64(option.getVariableValue("reviewInfoChanged"));
    }

    @Test
    void reviewFormDeleteIgnoresRankStandardReferences() {
        assertTrue(run(new ReviewFormDelOp(), "delete", row("id", 50L)).isSuccess());
        // Deleting a review form tells the host to ignore references from tjga_rankstandard.
        assertEquals("tjga_rankstandard", option.getVariableValue("ignorerefentityids"));
    }
}

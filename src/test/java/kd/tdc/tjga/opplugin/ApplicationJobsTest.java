/*
 * Runs the job-assessment application operation plugins against stored tjga_jobassessapply rows
 * and asserts on what they leave behind. A typical test seeds rows with store, runs one plugin
 * under an operation key, and reads the rows back with stored, because the plugin saves its
 * changes rather than leaving them only on the objects passed in. storeResolution seeds the three
 * apply bills used by the audit, reject and terminate tests. Those tests also check the calls
 * captured by HRMServiceHelper, WorkflowServiceHelper and ActvGenerateExtService. The record-sync
 * test calls TJGARecordService directly through ServiceFactory.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.opplugin.web.approvalform.ApprovalAuditOp;
import kd.tdc.tjga.opplugin.web.approvalform.ApprovalRejectOp;
import kd.tdc.tjga.opplugin.web.approvalform.ApprovalTerminalOp;
import kd.tdc.tjga.opplugin.web.jobassessapply.ApplyRejectOp;
import kd.tdc.tjga.opplugin.web.jobassessapply.JobAssessApplyUnSubmitOp;

class ApplicationJobsTest extends HostTestBase {

    static final String APPLY = "tjga_jobassessapply", RECORD = "tjga_jobassessrecord";

    /**
     * Builds a submitted bill whose billno is "JA-" plus the id, so apply(1, "20", "20") is named
     * JA-1 in refusal messages. It sets submiter, submittime, recheckstatus "2" and
     * examarrangestatus "1" so the unsubmit tests can see which of these fields get cleared.
     */
    private static DynamicObject apply(long id, String node, String status) {
        return row("id", id, "billno", "JA-" + id, "assessnode", node, "assessstatus", status, "submiter", ref(USER),
                "submittime", new Date(), "recheckstatus", "2", "examarrangestatus", "1");
    }

    /**
     * Re-reads each id in the order given, so index 0 is always the first id passed and the arrays
     * line up with expected-value arrays.
     */
    private static DynamicObject[] storedApplies(long... ids) {
        return Arrays.stream(ids).mapToObj(id -> stored(APPLY, id)).toArray(DynamicObject[]::new);
    }

    @Test
    void rejectSendsApplicationsBackToEmployeeApply() {
        for (long id = 1; id <= 2; id++) {
            // Only the recheck fields are filled besides node and status, so the loop below can
            // prove that reject clears all five of them.
            store(APPLY, row("id", id, "assessnode", "20", "assessstatus", "20", "recheckstatus", "2", "recheckres", "1",
                    "recheckjudge", "资料不全", "rechecktime", new Date(), "recheckoperator", ref(USER)));
        }
        // The plugin gets freshly stored copies; the loop then reloads them to see what it saved.
        assertTrue(run(new ApplyRejectOp(), "reject", storedApplies(1, 2)).isSuccess());
        for (DynamicObject bill : storedApplies(1, 2)) {
            assertEquals("10", bill.getString("assessnode"));
            assertEquals("10", bill.getString("assessstatus"));
            for (String field : new String[] { "recheckstatus", "recheckres", "recheckjudge", "rechecktime", "recheckoperator" }) {
                assertNull(bill.get(field), field);
            }
        }
    }

    @Test
    void unsubmitWithdrawsEachNodesWork() {
        // The three bills sit at nodes 20, 30 and 40, all with status 20, so each node's
        // withdrawal path runs once.
        store(APPLY, apply(1, "20", "20"), apply(2, "30", "20"), apply(3, "40", "20"));
        // Schedule 31 links bill 2 (node 30) and schedule 32 links bill 3 (node 40); only one of
        // them is expected to survive.
        store("tjga_examschedule", row("id", 31L, "assessapply", ref(2)), row("id", 32L, "assessapply", ref(3)));
        assertTrue(run(new JobAssessApplyUnSubmitOp(), "unsubmit", storedApplies(1, 2, 3)).isSuccess());
        DynamicObject[] bills = storedApplies(1, 2, 3);
        for (DynamicObject bill : bills) {
            assertEquals("10", bill.getString("assessnode"));
            assertEquals("10", bill.getString("assessstatus"));
            assertNull(bill.get("submiter"));
            assertNull(bill.get("submittime"));
        }
        // Withdrawal clears only the work of the bill's own node. Bill 1 (node 20) loses
        // recheckstatus. Bill 2 (node 30) loses examarrangestatus and its schedule 31. Bill 3
        // (node 40) keeps both fields and schedule 32.
        assertArrayEquals(new String[] { null, "2", "2" }, Arrays.stream(bills).map(b -> b.getString("recheckstatus")).toArray());
        assertArrayEquals(new String[] { "1", null, "1" }, Arrays.stream(bills).map(b -> b.getString("examarrangestatus")).toArray());
        assertEquals(Collections.singleton(32L), ids(stored("tjga_examschedule"), "id"));
    }

    @Test
    void unsubmitRefusesBillsNotUnderWay() {
        // Bill 1 was never submitted (node and status 10) and bill 2 is finished (status 30), so
        // both are refused; bill 3 at node 20 is the one that is withdrawn.
        store(APPLY, apply(1, "10", "10"), apply(2, null, "30"), apply(3, "20", "20"));
        OperationResult result = run(new JobAssessApplyUnSubmitOp(), "unsubmit", storedApplies(1, 2, 3));
        // Refusals do not fail the operation; they come back as one message per refused bill, in
        // bill order.
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList("单据“JA-1”未提交或评定已完成，无法撤销提交。", "单据“JA-2”未提交或评定已完成，无法撤销提交。"), result.getMessages());
        // Bill 1 still has its submitter, which shows that refused bills are not saved.
        assertEquals(ref(USER).toString(), stored(APPLY, 1).get("submiter").toString());
        assertNull(stored(APPLY, 3).get("submiter"));
    }

    /** Resolution bill 70 links apply bills 1 and 2; a process instance was started for bill 1. */
    private long storeResolution() {
        // Bill 3 points at form 71, so operations on form 70 must leave it alone. Bills 1 and 2
        // have different resoluteres values so each can be checked against its own assessresult.
        store(APPLY, row("id", 1L, "approvalform", ref(70), "person", ref(901), "resoluteres", "1", "instanceid", 501L),
                row("id", 2L, "approvalform", ref(70), "person", ref(902), "resoluteres", "2", "instanceid", 502L),
                row("id", 3L, "approvalform", ref(71), "instanceid", 503L));
        // The returned process instance id is later expected as the key of the participant map
        // after audit.
        return WorkflowServiceHelper.startProcess("1");
    }

    @Test
    void approveFinishesLinkedApplications() {
        long processInstanceId = storeResolution();
        // The plugin receives only id 70 and must find the apply bills whose approvalform
        // references it.
        assertTrue(run(new ApprovalAuditOp(), "audit", row("id", 70L)).isSuccess());
        DynamicObject[] bills = storedApplies(1, 2);
        for (DynamicObject bill : bills) {
            assertNull(bill.get("assessnode"));
            assertEquals("30", bill.getString("assessstatus"));
            assertEquals(bill.getString("resoluteres"), bill.getString("assessresult"));
            assertEquals("20", bill.getString("approvalstatus"));
        }
        assertNull(stored(APPLY, 3).get("approvalstatus"));
        DynamicObject[] records = stored(RECORD);
        assertEquals(2, records.length);
        // records[1] is bill 2's record, so records are stored in apply-bill order; person 902
        // comes from bill 2.
        assertEquals("2", records[1].getString("assessresult"));
        assertEquals(902L, records[1].getLong("person.id"));
        assertEquals(2, HRMServiceHelper.getCalls().size());
        // Each captured call is an array; index 2 holds the method name and index 3 its argument
        // array. The first call assigns instance 501 to the current user.
        assertEquals("assignTask", HRMServiceHelper.getCalls().get(0)[2]);
        assertArrayEquals(new Object[] { 501L, Collections.singletonList(USER), null }, (Object[]) HRMServiceHelper.getCalls().get(0)[3]);
        assertEquals(Collections.singletonMap(processInstanceId, Collections.singletonList(USER)), WorkflowServiceHelper.getParticipants());
        // Consent is given once, with both instance ids of the linked bills in bill order.
        assertEquals(Collections.singletonList(Arrays.asList(501L, 502L)), ActvGenerateExtService.getConsented());
    }

    @Test
    void rejectResolutionOnlyResetsApprovalStatus() {
        storeResolution();
        assertTrue(run(new ApprovalRejectOp(), "reject", row("id", 70L)).isSuccess());
        assertEquals("10", stored(APPLY, 1).getString("approvalstatus"));
        // Reject only sets approvalstatus to "10". assessstatus stays unset, no record is created
        // and nothing is consented.
        assertNull(stored(APPLY, 1).get("assessstatus"));
        assertEquals(0, stored(RECORD).length);
        assertTrue(ActvGenerateExtService.getConsented().isEmpty());
    }

    @Test
    void terminateFinishesWithResultThirtyWithoutReassigning() {
        storeResolution();
        assertTrue(run(new ApprovalTerminalOp(), "terminate", row("id", 70L)).isSuccess());
        for (DynamicObject bill : storedApplies(1, 2)) {
            // Terminate writes "30" as the result of every linked bill, whatever its resoluteres
            // was.
            assertEquals("30", bill.getString("assessresult"));
            assertEquals("30", bill.getString("assessstatus"));
            assertEquals("20", bill.getString("approvalstatus"));
        }
        assertEquals(2, stored(RECORD).length);
        // Unlike audit, terminate assigns no tasks and adds no participants, but it still consents
        // both instances.
        assertTrue(HRMServiceHelper.getCalls().isEmpty());
        assertTrue(WorkflowServiceHelper.getParticipants().isEmpty());
        assertEquals(Collections.singletonList(Arrays.asList(501L, 502L)), ActvGenerateExtService.getConsented());
    }

    @Test
    void recordSyncCreatesThenUpdatesOneRowPerApplication() {
        // Bill 1 already has record 80 and bill 2 has none, so one sync call covers both the
        // update path and the create path.
        store(APPLY, row("id", 1L, "person", ref(901), "assessstatus", "30", "assessresult", "1"), row("id", 2L, "person", ref(902)));
        store(RECORD, row("id", 80L, "assessapply", ref(1), "assessstatus", "20"));
        TJGARecordService service = (TJGARecordService) ServiceFactory.getService(TJGARecordService.class);
        service.sync(Arrays.asList(1L, 2L));
        DynamicObject[] records = stored(RECORD);
        assertEquals(2, records.length);
        // Record 80 keeps its id and takes bill 1's status and result; bill 2 gets a new record
        // appended after it.
        assertEquals(80L, records[0].getLong("id"));
        assertEquals("30", records[0].getString("assessstatus"));
        assertEquals("1", records[0].getString("assessresult"));
        assertEquals(ref(2).toString(), records[1].get("assessapply").toString());
    }
}

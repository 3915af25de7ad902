/*
 * Stand-in for the host platform: the workflow service. A process instance is found by the business key the
 * host started it with; participant updates are kept.
 */
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    private static final Map<String, Long> INSTANCES = new LinkedHashMap<>();

    private static final Map<Long, List<Long>> PARTICIPANTS = new LinkedHashMap<>();

    public static long startProcess(String businessKey) {
        return INSTANCES.computeIfAbsent(businessKey, key -> HRBaseServiceHelper.genLongId());
    }

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        return INSTANCES.get(businessKey);
    }

    public static void updateParticipant(Long processInstanceId, List<Long> userIds) {
        PARTICIPANTS.put(processInstanceId, userIds);
    }

    public static Map<Long, List<Long>> getParticipants() {
        return PARTICIPANTS;
    }
}

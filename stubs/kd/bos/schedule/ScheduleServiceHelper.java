/*
 * Stand-in for the host platform: the scheduler. It holds each job's settings (serial or not, custom
 * parameters) and keeps each dispatch as task id and serial flag.
 */
package kd.bos.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleServiceHelper {

    private static final Set<String> SERIAL_JOBS = new HashSet<>();

    private static final Map<String, Map<String, Object>> JOB_PARAMS = new HashMap<>();

    private static final List<Object[]> DISPATCHED = new ArrayList<>();

    public static void setSerial(String jobId, boolean serial) {
        if (serial) {
            SERIAL_JOBS.add(jobId);
        } else {
            SERIAL_JOBS.remove(jobId);
        }
    }

    public static boolean isSerial(String jobId) {
        return SERIAL_JOBS.contains(jobId);
    }

    public static void setCustomParams(String jobId, Map<String, Object> params) {
        JOB_PARAMS.put(jobId, params);
    }

    public static Map<String, Map<String, Object>> getJobCustomParams() {
        return JOB_PARAMS;
    }

    public static void dispatch(String taskId, boolean serial) {
        DISPATCHED.add(new Object[] { taskId, serial });
    }

    public static List<Object[]> getDispatched() {
        return DISPATCHED;
    }
}

/*
 * Stand-in for the host platform: calls to other HR services; each call is kept as app, service, method and
 * parameters, and answers nothing.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

public class HRMServiceHelper {

    private static final List<Object[]> CALLS = new ArrayList<>();

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        CALLS.add(new Object[] { appId, serviceName, methodName, params });
        return null;
    }

    public static List<Object[]> getCalls() {
        return CALLS;
    }
}

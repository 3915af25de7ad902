/*
 * Stand-in for the host platform: activity task consent; each batch of consented instance ids is kept.
 */
package kd.tdc.tdcs.bussiness.actv;

import java.util.ArrayList;
import java.util.List;

public class ActvGenerateExtService {

    private static final List<List<Long>> CONSENTED = new ArrayList<>();

    public static void batchConsentTask(List<Long> activityInstanceIds, String opinion) {
        CONSENTED.add(activityInstanceIds);
    }

    public static List<List<Long>> getConsented() {
        return CONSENTED;
    }
}

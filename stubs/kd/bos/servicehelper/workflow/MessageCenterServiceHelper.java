/*
 * Stand-in for the host platform: the message center. It keeps each message sent, under a new id, and the
 * ids of retracted messages, whether or not they were sent in this run.
 */
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {

    private static final Map<Long, DynamicObject> MESSAGES = new LinkedHashMap<>();

    private static final Set<Long> RETRACTED = new LinkedHashSet<>();

    public static long sendMessage(String templateNumber, String entityNumber, long bizDataId, List<Long> userIds,
            String contentUrl) {
        DynamicObject message = new DynamicObject();
        long id = HRBaseServiceHelper.genLongId();
        message.set("id", id);
        message.set("template", templateNumber);
        message.set("entity", entityNumber);
        message.set("bizdataid", bizDataId);
        message.set("receivers", userIds);
        message.set("url", contentUrl);
        MESSAGES.put(id, message);
        return id;
    }

    public static void retractMessage(long msgId) {
        RETRACTED.add(msgId);
    }

    public static Map<Long, DynamicObject> getMessages() {
        return MESSAGES;
    }

    public static Set<Long> getRetracted() {
        return RETRACTED;
    }
}

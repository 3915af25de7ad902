/*
 * Stand-in for the host platform: the message center. It keeps each message sent, under a new id, and marks
 * retracted ones.
 */
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {

    private static final Map<Long, DynamicObject> MESSAGES = new LinkedHashMap<>();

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
        message.set("retracted", false);
        MESSAGES.put(id, message);
        return id;
    }

    public static void retractMessage(long msgId) {
        MESSAGES.get(msgId).set("retracted", true);
    }

    public static Map<Long, DynamicObject> getMessages() {
        return MESSAGES;
    }
}

/*
 * Sends template messages through the message center for one business record and its receivers,
 * returning the message id; one variant attaches a link that opens a bill, the other sends none.
 */
package kd.tdc.tjga.business.application.common;

import java.util.List;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

/**
 * 模板消息发送，返回消息id
 */
public class SendMessageService {

    /**
     * 被考核人的考核安排调整通知模板
     */
    private static final String ADJUST_EMP_TEMPLATE = "tjga_arrange_adjust_emp";

    /**
     * 发送链接到单据的模板消息；formId 为空时打开单据自身的表单
     */
    public static long sendTemplateMessage(long bizDataId, String templateNumber, long billId, String entityNumber,
            List<Long> receivers, String formId) {
        // Example: formId null, entity tjga_examschedule and bill 5 give
        // ?formId=tjga_examschedule&pkId=5.
        String url = "?formId=" + (formId == null ? entityNumber : formId) + "&pkId=" + billId;
        return MessageCenterServiceHelper.sendMessage(templateNumber, entityNumber, bizDataId, receivers, url);
    }

    public static long sendTemplateMessageNoUrl(long bizDataId, String templateNumber, String entityNumber,
            List<Long> receivers) {
        return MessageCenterServiceHelper.sendMessage(templateNumber, entityNumber, bizDataId, receivers, null);
    }

    /**
     * Fixes the template to the employee adjustment notice and sends it without a link.
     */
    public static long sendAdjustMessageToEmp(long bizDataId, String entityNumber, List<Long> receivers) {
        return sendTemplateMessageNoUrl(bizDataId, ADJUST_EMP_TEMPLATE, entityNumber, receivers);
    }
}

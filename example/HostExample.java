/*
 * Plays the host for one operation. It reads a JSON file naming the current user id, the rows
 * to put in the data store by entity number, the bills, the option variables, the operation key
 * and the plug-in class; runs the operation through the host stand-in's operation runner; and
 * prints the validation messages, whether it went through, the option variables and every data
 * store row afterwards, then what the host's other services hold, each where it holds something.
 * Two optional keys give the host's own settings: "processes", the business keys the host has
 * started a workflow process for, and "serialJobs", the job ids the scheduler runs serially. An
 * object is a row or a reference, an array an entry, and a text written as "yyyy-MM-dd HH:mm:ss"
 * a date.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;

public class HostExample {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void main(String[] args) throws Exception {
        JsonNode input = new ObjectMapper().readTree(new File(args[0]));
        RequestContext.get().setCurrUserId(input.path("currentUserId").asLong());
        for (Iterator<Map.Entry<String, JsonNode>> tables = input.path("data").fields(); tables.hasNext();) {
            Map.Entry<String, JsonNode> table = tables.next();
            DynamicObjectCollection rows = (DynamicObjectCollection) toValue(table.getValue());
            new HRBaseServiceHelper(table.getKey()).save(rows.toArray(new DynamicObject[0]));
        }
        input.path("processes").forEach(businessKey -> WorkflowServiceHelper.startProcess(businessKey.asText()));
        input.path("serialJobs").forEach(jobId -> ScheduleServiceHelper.setSerial(jobId.asText(), true));
        DynamicObjectCollection bills = (DynamicObjectCollection) toValue(input.path("bills"));
        OperateOption option = new OperateOption();
        input.path("option").fields().forEachRemaining(variable -> option.setVariableValue(variable.getKey(), variable.getValue().asText()));
        HRDataBaseOp plugin = (HRDataBaseOp) Class.forName(input.path("plugin").asText()).getDeclaredConstructor().newInstance();

        OperationServiceHelper.OperationResult result = OperationServiceHelper.executeOperate(
                input.path("operationKey").asText(), plugin, bills.toArray(new DynamicObject[0]), option);

        System.out.println("validation messages: " + result.getMessages());
        System.out.println("went through: " + result.isSuccess());
        System.out.println("option variables: " + option.getVariables());
        HRBaseServiceHelper.getTables().forEach((entity, rows) -> {
            System.out.println("data store " + entity + ":");
            rows.values().forEach(row -> System.out.println("  " + row));
        });
        print("messages sent", MessageCenterServiceHelper.getMessages().values());
        print("messages retracted", MessageCenterServiceHelper.getRetracted());
        print("HR service calls", HRMServiceHelper.getCalls().stream().map(Arrays::deepToString).collect(Collectors.toList()));
        print("workflow participant updates", WorkflowServiceHelper.getParticipants().entrySet());
        print("consented activity instances", ActvGenerateExtService.getConsented());
        print("scheduler job custom parameters", ScheduleServiceHelper.getJobCustomParams().entrySet());
        print("scheduler dispatches", ScheduleServiceHelper.getDispatched().stream().map(Arrays::toString).collect(Collectors.toList()));
    }

    private static void print(String heading, Collection<?> items) {
        if (!items.isEmpty()) {
            System.out.println(heading + ":");
            items.forEach(item -> System.out.println("  " + item));
        }
    }

    private static Object toValue(JsonNode node) throws ParseException {
        if (node.isObject()) {
            DynamicObject row = new DynamicObject();
            for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
                Map.Entry<String, JsonNode> field = fields.next();
                row.set(field.getKey(), toValue(field.getValue()));
            }
            return row;
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonNode element : node) {
                rows.add((DynamicObject) toValue(element));
            }
            return rows;
        }
        if (node.isTextual() && node.asText().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return new SimpleDateFormat(DATE_FORMAT).parse(node.asText());
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        return node.isNull() ? null : node.isBoolean() ? (Object) node.asBoolean() : node.asText();
    }
}

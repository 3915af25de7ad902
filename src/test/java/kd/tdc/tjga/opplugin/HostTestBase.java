/*
 * Base class for the plugin tests. resetHost runs before each test: it empties the table map of
 * HRBaseServiceHelper, the captured messages, retractions, participants, HRM calls, consents and
 * dispatches, and sets the current user to USER. The static helpers build rows and collections and
 * read and write entity tables through HRBaseServiceHelper. run passes bills to a plugin through
 * OperationServiceHelper.executeOperate with the shared option, so option variables set before a
 * run reach the plugin and those it sets can be read afterwards.
 */
package kd.tdc.tjga.opplugin;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.ScheduleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.OperationResult;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;

/** Plays the host: a fresh stand-in, the current user and one option per test. */
abstract class HostTestBase {

    /**
     * Tests compare fields such as modifier, handler and terminater against this id.
     */
    static final long USER = 7L;

    /**
     * JUnit Jupiter creates one instance per test method by default, so each test starts with a
     * new option. resetHost does not replace it, so tests that make several runs swap it
     * themselves.
     */
    OperateOption option = new OperateOption();

    @BeforeEach
    void resetHost() {
        HRBaseServiceHelper.getTables().clear();
        MessageCenterServiceHelper.getMessages().clear();
        MessageCenterServiceHelper.getRetracted().clear();
        WorkflowServiceHelper.getParticipants().clear();
        HRMServiceHelper.getCalls().clear();
        ActvGenerateExtService.getConsented().clear();
        ScheduleServiceHelper.getDispatched().clear();
        RequestContext.get().setCurrUserId(USER);
    }

    /**
     * Arguments alternate between name and value: row("id", 1L, "billno", "JA-1") sets two fields.
     * An odd count fails at namesAndValues[i + 1], and a non-String name fails the cast.
     */
    static DynamicObject row(Object... namesAndValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * A reference is a row that holds only the id.
     */
    static DynamicObject ref(long id) {
        return row("id", id);
    }

    static DynamicObjectCollection entry(DynamicObject... rows) {
        DynamicObjectCollection entry = new DynamicObjectCollection();
        entry.addAll(Arrays.asList(rows));
        return entry;
    }

    static void store(String entity, DynamicObject... rows) {
        new HRBaseServiceHelper(entity).save(rows);
    }

    static DynamicObject[] stored(String entity, QFilter... filters) {
        // Passing no filters returns every row of the entity.
        return new HRBaseServiceHelper(entity).query("", filters);
    }

    static DynamicObject stored(String entity, long id) {
        // Looks up one row by its id field.
        return new HRBaseServiceHelper(entity).queryOne("", new QFilter[] { new QFilter("id", "=", id) });
    }

    static Set<Long> ids(DynamicObject[] rows, String path) {
        // Collecting into a Set drops duplicates and order, so callers compare against sets.
        return Arrays.stream(rows).map(row -> row.getLong(path)).collect(Collectors.toSet());
    }

    OperationResult run(HRDataBaseOp plugin, String operationKey, DynamicObject... bills) {
        return OperationServiceHelper.executeOperate(operationKey, plugin, bills, option);
    }
}

/*
 * Stand-in for the host platform: the person-to-user lookup, over the users (bos_user, with a person
 * reference) in the data store.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExternalService {

    public Map<Long, Map<String, Object>> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        List<Long> personIds = idMaps.getOrDefault("person", Collections.emptyList());
        DynamicObject[] users = new HRBaseServiceHelper("bos_user").query("id,person",
                new QFilter[] { new QFilter("person", "in", personIds) });
        for (DynamicObject user : users) {
            Map<String, Object> info = new HashMap<>();
            info.put("user", user.getLong("id"));
            result.put(user.getLong("person.id"), info);
        }
        return result;
    }
}

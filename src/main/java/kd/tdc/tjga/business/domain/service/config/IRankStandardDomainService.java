/*
 * A service contract for looking up rank standards by job; callers get the shared implementation
 * through getInstance, which reads it from ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 职级标准领域服务
 */
public interface IRankStandardDomainService {

    static IRankStandardDomainService getInstance() {
        return (IRankStandardDomainService) ServiceFactory.getService(IRankStandardDomainService.class);
    }

    /**
     * @return 职位id -> 该职位的职级标准
     */
    Map<Long, DynamicObject> queryRankStandardByJobIds(String selectFields, List<Long> jobIds);
}

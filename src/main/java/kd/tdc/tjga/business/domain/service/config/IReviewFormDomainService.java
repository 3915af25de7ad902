/*
 * A contract for reading one review form by id, with getInstance returning the implementation
 * registered in ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 评审表单领域服务
 */
public interface IReviewFormDomainService {

    static IReviewFormDomainService getInstance() {
        return (IReviewFormDomainService) ServiceFactory.getService(IReviewFormDomainService.class);
    }

    DynamicObject queryReviewFormById(String selectFields, Long id);
}

/*
 * Reads one tjga_reviewform row by id through a helper bound to that entity, returning only the
 * requested select fields; ServiceFactory hands this class out for IReviewFormDomainService.
 */
package kd.tdc.tjga.business.domain.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评审表单领域服务实现
 */
public class ReviewFormDomainServiceImpl implements IReviewFormDomainService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_reviewform");

    @Override
    public DynamicObject queryReviewFormById(String selectFields, Long id) {
        return SERVICE_HELPER.queryOne(selectFields, new QFilter[] { new QFilter("id", "=", id) });
    }
}

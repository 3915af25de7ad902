/*
 * Queries tjga_rankstandard rows whose job is in the given ids and indexes them by job id.
 */
package kd.tdc.tjga.business.domain.service.config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职级标准领域服务实现，职级标准以 job 字段关联职位
 */
public class RankStandardDomainServiceImpl implements IRankStandardDomainService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tjga_rankstandard");

    @Override
    public Map<Long, DynamicObject> queryRankStandardByJobIds(String selectFields, List<Long> jobIds) {
        DynamicObject[] rankStandards = SERVICE_HELPER.query(selectFields, new QFilter[] { new QFilter("job", "in", jobIds) });
        // A job without a standard is absent from the map; when two rows share a job, the first
        // one read wins rather than toMap throwing on the duplicate key.
        return Arrays.stream(rankStandards)
                .collect(Collectors.toMap(dy -> dy.getLong("job.id"), Function.identity(), (v1, v2) -> v1));
    }
}

/*
 * Holds one shared implementation per service interface, created once in the static block when the
 * class loads; the interfaces' getInstance methods fetch and cast their entry from here.
 */
package kd.tdc.tjga.business;

import java.util.HashMap;
import java.util.Map;

import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordServiceImpl;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;
import kd.tdc.tjga.business.domain.service.config.RankStandardDomainServiceImpl;
import kd.tdc.tjga.business.domain.service.config.ReviewFormDomainServiceImpl;

/**
 * 服务工厂：按服务接口取其实现
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(8);

    static {
        SERVICES.put(TJGARecordService.class, new TJGARecordServiceImpl());
        SERVICES.put(IReviewFormDomainService.class, new ReviewFormDomainServiceImpl());
        SERVICES.put(IRankStandardDomainService.class, new RankStandardDomainServiceImpl());
    }

    public static Object getService(Class<?> serviceClass) {
        // Returns null for an interface that has not been put in the map above, so a new service
        // needs its own line in the static block.
        return SERVICES.get(serviceClass);
    }
}

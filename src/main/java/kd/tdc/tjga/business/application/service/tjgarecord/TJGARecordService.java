package kd.tdc.tjga.business.application.service.tjgarecord;

import java.util.List;

/**
 * 职级评定记录服务
 */
public interface TJGARecordService {

    /**
     * 按申请单同步评定记录
     */
    void sync(List<Long> applyIds);
}

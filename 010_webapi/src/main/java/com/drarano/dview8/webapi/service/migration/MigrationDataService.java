/*
 * Declares the top-level migration control, driven by DataMoveInDto input. It covers connecting to
 * a server, starting and stopping user data migration, reading per-step statistics and current
 * status, and handling probe upgrade settings. The connect, begin and probe list calls declare
 * throws Exception, while stop, status and statistics queries do not.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.webapi.dto.input.basic.DataMoveInDto;
import com.drarano.dview8.webapi.dto.output.migration.MigrationStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.system.UpgradeProbesResult;

import java.util.List;

/**
 * Unlike the per-table services, which take MongoURIParamsV2, these methods take DataMoveInDto, a
 * String or no argument. checkMigrateUserDataStatus returns a boxed Integer rather than a boolean.
 */
public interface MigrationDataService {

    /**
     *  连接服务器
     * @Title: migrateConnect
     * @return 是否连接成功
     */
    public boolean migrateConnect(DataMoveInDto dataMoveInDto) throws Exception;
    
    /**
     *  开始迁移数据
     * @Title: beginMigrateUserData 
     * @return 是否迁移成功
     */
    public boolean beginMigrateUserData(DataMoveInDto dataMoveInDto) throws Exception;
    
    /**
     *  停止数据迁移
     * @Title: stopMigrateUserData 
     */
    public boolean stopMigrateUserData(DataMoveInDto dataMoveInDto);
    
    /**
     *  查询迁移结果
     * @Title: showMigrationResult 
     */
    public List<MigrationStatisticsOutDto> showMigrationResult();
    
    /**
     *  查询可以升级的Probe列表
     * @Title: showDv7ProbeList 
     */
    public UpgradeProbesResult showDv7ProbeList() throws Exception;
    
    /**
     *  更新Dv7升级设置
     * @Title: updateDv7ProbeUpgradeSetting 
     */
    public void updateDv7ProbeUpgradeSetting(String dv7IPStr);
    
    /**
     *  检查当前数据迁移状态
     * @Title: checkMigrateUserDataStatus 
     */
    public Integer checkMigrateUserDataStatus();
    
}

package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.webapi.dto.input.basic.DataMoveInDto;
import com.drarano.dview8.webapi.service.migration.impl.MigrateBaseInfo;

/**
 * network库迁移服务接口
 */
public interface NetworkMigrateService {

    /**
     * probe 迁移
     */
    boolean migrateProbe(DataMoveInDto dataMoveInDto);

    /**
     * credit 迁移
     */
    boolean migrateCredit(DataMoveInDto dataMoveInDto);

    /**
     * network 迁移
     */
    boolean migrateNetwork(DataMoveInDto dataMoveInDto, MigrateBaseInfo migrateBaseInfo);

}

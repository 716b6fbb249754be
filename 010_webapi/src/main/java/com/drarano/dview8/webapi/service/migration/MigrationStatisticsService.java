/*
 * Declares access to per-step migration progress records. Records can be read all at once or by
 * table name, upserted by id or as a whole object, and have their counts reset or migration
 * stopped.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MigrationStatistics;

import java.util.List;

public interface MigrationStatisticsService {

    /**
     *  查询所有数据
     * @Title: queryAll 
     */
    public List<MigrationStatistics> queryAll();

    /**
     *  更新迁移数据的统计
     * @Title: upsertMgrationStatistics 
     */
    public long upsertMgrationStatistics(int id, long totalratio, String completedaction, String remark, long finished, long total);
    
    /**
     *  置统计表里面总记录数和完成记录数为0
     * @Title: stopMigrationStatistics 
     */
    public void stopMigrationStatistics();
    
    /**
     *  停止迁移
     * @Title: stopMigration 
     */
    public void stopMigration();
    
    /**
     * Looks up a single statistics record by its table name.
     */
    public MigrationStatistics queryMigrationStatisticsByTableName(String tableName);

	public void upsertMgrationStatisticsObj(MigrationStatistics v);

	/**
	 * Takes boxed values, so null arguments compile, unlike the primitive parameters of
	 * upsertMgrationStatistics.
	 */
	public void modifyMigrationSum(Integer totalratio, String completedaction, String remark, Long finished, Long total, Long id);
    
}

package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 无线统计接口
 */
public interface WLANUtiliBytesQuarterPersistence {

    /**
     * 根据日期删除数据
     * @param date 日期
     */
    void removeByDate(Date date);

    /**
     * 插入
     * @param entity 需插入的对象
     * @return 插入的对象
     */
    WLANUtiliBytesQuarter insert(WLANUtiliBytesQuarter entity);

    /**
     * 批量插入
     * @param entities 需插入的对象列表
     * @return 批量插入的列表
     */
    List<WLANUtiliBytesQuarter> batchInsert(List<WLANUtiliBytesQuarter> entities);

    /**
     * 删除所有
     * @param ids id列表
     * @return 删除个数
     */
    int deleteAll(List<String> ids);

    /**
     *根据唯一标识修改
     * @param id 唯一标识
     * @param entity map封装的字段
     * @return 修改的对象
     */
    WLANUtiliBytesQuarter updateById(String id, Map<String, Object> entity);

    /**
     * 批量根据唯一标识修改
     * @param entity map封装的字段
     * @return 修改的个数
     */
    int batchMapUpdateById(List<Map<String, Object>> entity);

    /**
     * 根据id列表查询
     * @param ids id列表
     * @return 无线统计列表
     */
    List<WLANUtiliBytesQuarter> selectAllByIds(List<String> ids);

    /**
     * 查询所有
     * @return 无线统计列表
     */
    List<WLANUtiliBytesQuarter> selectAll();

    /**
     * 查询数量
     * @return 数量
     */
    long count();

    /**
     * 根据主键查询
     * @param id 唯一标识
     * @return 无线统计
     */
    WLANUtiliBytesQuarter selectById(String id);

    /**
     * 根据主键删除
     * @param id 唯一标识
     * @return 无线统计
     */
    WLANUtiliBytesQuarter deleteById(String id);

    /**
     * 根据设备ID与查询时间查询该时间段内的数据
     * @param deviceId 设备ID
     * @param startTime 开始查询时间
     * @param endTime 查询结束时间
     * @return 无线统计列表
     */
    List<WLANUtiliBytesQuarter> selectBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    /**
     * 根据设备ID列表删除
     * @param idList 设备ID列表
     * @return long
     */
    long deleteByDeviceIds(List<String> idList);

    /**
     * 清除旧版本迁移数据
     */
    void removeMigrationData();

    /**
     * 删除数据
     */
    void dropData();

    /**
     * 查询无线利用率
     * @param deviceIds 设备ID列表
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param fields 查询字段
     * @return 无线利用率列表
     */
    List<WLANUtiliBytesQuarter> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     *  查询发送排名TopN
     * @param deviceIds 设备ID列表
     * @param TopN 前N
     * @param desc 是否降序
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 无线利用率列表
     */
    List<WLANUtiliBytesQuarter> queryTxTopN(List<String> deviceIds, Integer TopN, Boolean desc, Date startTime, Date endTime);

    /**
     *  查询接收排名TopN
     * @param deviceIds 设备ID列表
     * @param TopN 前N
     * @param desc 是否降序
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 无线利用率列表
     */
    List<WLANUtiliBytesQuarter> queryRxTopN(List<String> deviceIds, Integer TopN, Boolean desc, Date startTime, Date endTime);
}

package com.drarano.dview8.database.repository.probe;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.probe.Probe;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage contract for probe records. Each count method takes the same filter as its paging
 * partner: likeCount with queryProbeWithPage, and countProbeByConditions with
 * selectProbeByConditions. A total matches its pages only while both filters are built alike.
 */
public interface ProbePersistence{

    /**
     * 通过探针ID查找探针信息
     *
     * @param probeId 探针ID
     * @return 探针信息
     */
    Probe selectProbeById(String probeId);

    /**
     * 批量更新探针信息
     *
     * @param updThisProbeList 探针信息列表
     */
    void updateProbes(List<Probe> updThisProbeList);

    /**
     * 通过ID更新探针信息
     *
     * @param probe 探针信息
     * @return 更新条数
     */
    long updateProbeById(Probe probe);

    /**
     * 更新探针的位置和名称
     *
     * @param probe 探针信息
     */
    void updateProbeLocationAndName(Probe probe);

    /**
     * 更新探针识别出的设备数量
     *
     * @param probeId             探针ID
     * @param discoverDeviceCount 识别出的设备数量
     */
    void modifyProbeDiscoverDeviceCount(String probeId, Integer discoverDeviceCount);

    /**
     * 批量添加探针
     *
     * @param insertThisProbeList 待添加的探针信息
     */
    void insertProbes(List<Probe> insertThisProbeList);

    /**
     * 通过探针ID删除探针信息
     *
     * @param probeId 探针ID
     */
    void deleteProbeById(String probeId);

    /**
     * 查询所有探针信息
     *
     * @return 所有探针信息
     */
    List<Probe> queryAll();

    /**
     * 查询符合条件的探针总数
     *
     * @param condition 查询条件
     * @return 探针总数
     */
    Integer likeCount(Probe condition);

    /**
     * 查询符合条件的所有探针，并分页
     *
     * @param condition     查询条件
     * @param page          当前页
     * @param rows          每页条数
     * @param sortCondition 排序字段及升序或降序
     * @return 指定的探针列表
     */
    List<Probe> queryProbeWithPage(Probe condition, Integer page, Integer rows, Map<String, String> sortCondition);

    /**
     * 根据ID集合，查询所有的探针信息
     *
     * @param probeIds ID集合
     * @return 所有的探针信息
     */
    List<Probe> selectAllByIds(List<String> probeIds);

    /**
     * 根据名称查询探针的信息
     *
     * @param probeName 探针名称
     * @return 符合条件的探针信息
     */
    Probe selectByName(String probeName);

    /**
     * 查询符合条件的探针总数
     *
     * @param serviceInfoDto 查询条件
     * @return 探针总数
     */
    Long countProbeByConditions(ServiceInfoDto serviceInfoDto);

    /**
     * 查询探针集合
     *
     * @param serviceInfoDto 查询条件
     * @param page           页码
     * @param rows           每页条数
     * @return 探针集合
     */
    List<Probe> selectProbeByConditions(ServiceInfoDto serviceInfoDto, Integer page, Integer rows);

    /**
     * 根据探针中的source字段判断是否存在dview7升级的探针
     *
     * @return 存在dview7升级的探针
     */
    List<Probe> queryDV7UpgradeProbe();

    /**
     * 移除dv7升级到DV8过程中生成的探针
     */
    void removeMigrationData();

    /**
     * 通过IP查找探针信息
     *
     * @param probeIp 探针IP
     * @return 探针信息
     */
    List<Probe> selectByIp(String probeIp);

    /**
     * Loads probes by id and passes the names in fields through to the query. In the PostgreSQL
     * implementation an empty id list adds no id filter.
     */
    List<Probe> queryByIds(List<String> ids, String ... fields);
    /**
     * Returns the stored local probe id, or a fixed default when none exists.
     */
    String queryLocalProbeId();

    /**
     * Same field list as queryByIds but for a single id. An empty id gives null.
     */
    Probe queryById(String probeId, String ... fields);

    /**
     * 根据探针id刷新对应得探针数据更新时间
     * @param probeIdAndUpdateTimeMap 探针id与更新时间的映射
     * @return 更新条数
     */
    int refreshProbeUpdateTime(Map<String, Date> probeIdAndUpdateTimeMap);

    /**
     * 将探针设为离线
     * @param toBeUpdateProbeIdList 探针id集合
     */
    void offlineProbe(List<String> toBeUpdateProbeIdList);

    /**
     *通过发现中心id查询探针
     */
    List<Probe> queryByCoreServerId(List<String> coreServerIds, String ... fields);

    /**
     * 查询当前数据库连接数
     * @return 连接数
     */
    long getDBConnect();
}

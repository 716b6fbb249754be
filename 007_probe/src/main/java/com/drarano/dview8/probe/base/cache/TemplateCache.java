/*
 * Caches device templates in memory and answers lookups by template id or by device SOID.
 * cacheDeviceTemplate writes two maps: template id to template, and SOID to template id. SOID
 * lookups go through both maps in turn. Monitor templates are read from the cached device template
 * rather than stored separately.
 */
package com.drarano.dview8.probe.base.cache;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 软件模版业务相关缓存
 */
public class TemplateCache
{

    private final static Logger log = LoggerFactory.getLogger(TemplateCache.class);

    /*
     * 设备模版列表缓存(cc5.id=deviceTemplateDTO)
     */
    private static volatile Map<String, DeviceTemplateDTO> temId2DeviceTemplateDTOMap = Maps.newConcurrentMap();

    /*
     * 设备模版列表soid-temId缓存(cc5.deviceOid=cc5.id)
     */
    private static volatile Map<String, String> soid2DeviceTemplateIdMap = Maps.newConcurrentMap();

    /**
     * 清空缓存
     */
    public synchronized static void clear()
    {
        // Only the id-to-template map is emptied. SOID entries stay, but their lookups then return
        // null because the template id no longer resolves.
        temId2DeviceTemplateDTOMap.clear();
    }

    /**
     * 缓存设备模版对象
     * 
     * @param deviceTemplate 设备模版对象
     */
    public static void cacheDeviceTemplate(DeviceTemplateDTO deviceTemplate)
    {
        // A null template is logged and ignored.
        if (deviceTemplate == null)
        {
            log.info("[CacheDeviceTemplate] Device template is invalid! deviceTemplate:{}", Utils.obj2JsonStr(deviceTemplate));
            return;
        }
        
        // A template cached again under the same id replaces the old one. If its SOID changed, the
        // old SOID still maps to this id.
        temId2DeviceTemplateDTOMap.put(deviceTemplate.getDeviceTemId(), deviceTemplate);
        soid2DeviceTemplateIdMap.put(deviceTemplate.getDeviceOid(), deviceTemplate.getDeviceTemId());
    }

    /**
     * 获取所有设备模版
     * 
     * @return 模版列表
     */
    public static List<DeviceTemplateDTO> getAllDeviceTemplate()
    {
        // Copies the values into a new list; the order follows the map's iteration, which is not
        // fixed.
        return temId2DeviceTemplateDTOMap.values().stream().collect(Collectors.toList());
    }

    /**
     * 通过deviceTemplateId获取设备模版Model
     * 
     * @return DeviceTemplateDTO
     */
    public static DeviceTemplateDTO getDeviceTemplateByDeviceTemId(String deviceTemId)
    {
        
        // An empty or unknown id gives null.
        if (!Utils.isEmpty(deviceTemId) && temId2DeviceTemplateDTOMap.containsKey(deviceTemId))
        {
            return temId2DeviceTemplateDTOMap.get(deviceTemId);
        }

        return null;
    }

    /**
     * 通过设备模版SOID获取设备模版Model
     * 
     * @param soid 设备SOID
     * @return DeviceTemplateDTO
     */
    public static DeviceTemplateDTO getDeviceTemplateBySOID(String soid)
    {
        if (!Utils.isEmpty(soid) && soid2DeviceTemplateIdMap.containsKey(soid))
        {
            // Two-step lookup: SOID to template id, then template id to template.
            return temId2DeviceTemplateDTOMap.get(soid2DeviceTemplateIdMap.get(soid));
        }

        return null;
    }

    /**
     * 通过设备模版SOID获取监控模版列表
     * 
     * @param soid 设备SOID
     * @return 监控模版列表
     */
    public static List<MonitorTemplate> getDeviceMonitorTemplateBySOID(String soid)
    {
        List<MonitorTemplate> list = null;
        
        DeviceTemplateDTO template = getDeviceTemplateBySOID(soid);
        if (template != null)
        {
            // Returns the template's own list, not a copy, and null when the SOID is unknown.
            list = template.getMonitorTemplates();
        }

        return list;
    }

    /**
     * 通过设备模版SOID监控类型获取模版
     * 
     * @param soid 设备SOID
     * @param monitorCategory 监控类型
     * @return MonitorTemplate
     */
    public static MonitorTemplate getDeviceMonitorTemplateBySoidAndType(String soid, MonitorCategoryEnum monitorCategory)
    {
        if (Utils.isEmpty(soid))
        {
            return null;
        }
        MonitorTemplate template = null;
        
        // 通过SOID获取对应的设备模板
        List<MonitorTemplate> list = getDeviceMonitorTemplateBySOID(soid);
        
        // Picks the first monitor template in list order whose category id equals
        // monitorCategory's value, so monitorCategory must not be null. Null comes back when
        // nothing matches or the SOID has no templates.
        if(!Utils.isEmpty(list)){
            // 匹配监控模板类型获取第一个模板
            template = list.stream().filter(t->monitorCategory.getValue().equals(t.getMonitorCategoryId())).findFirst().orElse(null);
        }
        return template;
    }

    /**
     * 通过设备模板id获取监控模板
     *
     * @param devTemId  设备模板id
     * @return List<MonitorTemplate>
     */
    public static List<MonitorTemplate> getMonitorTemplateByDevTemId(String devTemId)
    {
        DeviceTemplateDTO deviceTemplate = getDeviceTemplateByDeviceTemId(devTemId);
        // Returns null when the id is empty or not cached.
        if (deviceTemplate != null)
        {
            return deviceTemplate.getMonitorTemplates();
        }
        
        return null;
    }

}

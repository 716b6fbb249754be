/*
 * Declares the storage operations for device templates. They cover lookup by id, SOID or lists of
 * SOIDs, vendor, category, device type, module type with hardware version, and the attribute,
 * monitor, config or panel template that a device template refers to. Paged fuzzy search is paired
 * with likeCount. Writes include list-based create, update and delete, extended-info updates, and
 * adding or deleting monitor template ids on one template. Many reads and one update take a
 * trailing String varargs that may be omitted.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DeviceTemplatePersistence {
    /**
     * Removal is keyed by an enterprise OID string rather than by template id.
     */
    public void removeDeviceTempalteByOid(String enterpriseOid);
    /**
     * The fields varargs may be left out, making this a plain lookup by id.
     */
    public DeviceTemplate queryDeviceTemplateById(String id,String...fields);

    public List<DeviceTemplate> queryAll();
    public List<DeviceTemplate> queryAllByVendorName(DeviceTemplate deviceTemplate);
    List<DeviceTemplate> selectAllByVendorId(String VendorId);
    public List<DeviceTemplate> queryAllByDeviceTemplateName(DeviceTemplate deviceTemplate);
    public List<DeviceTemplate> queryAllByDeviceCategory(String deviceCategory);
    public void createDeviceTemplates(List<DeviceTemplate> deviceTemplates);
    public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates);
    public void deleteDeviceTemplates(List<DeviceTemplate> deviceTemplates);

    public List<DeviceTemplate> likeDeviceTemplates(DeviceTemplate deviceTemplate, Integer pageNum, Integer pageSize,Map<String,String> orderMap);

    public Integer likeCount(DeviceTemplate deviceTemplate);

    /**
     * Also overloaded with a varargs form. A call passing only the id list binds to this version,
     * because Java tries non-varargs matches first.
     */
    public List<DeviceTemplate> queryDeviceTemplateIn(List<String> ids);
    /**
     * Each result row is a String-to-String map rather than a DeviceTemplate.
     */
    public  List<Map<String, String>> queryAllDeviceTemplateIdAndName();

    public List<DeviceTemplate> queryAllByAttributeTemplateId(String id);
    public DeviceTemplate selectByModuleTypeAndHwVersion(String moduleType, String hwVersion);
    public DeviceTemplate selectOneTemplateBySoid(String oid);
    public List<DeviceTemplate> queryAllByMonitorTemplateId(String id);
    public List<DeviceTemplate> queryAllByConfigTemplateId(String id);
    public List<DeviceTemplate> queryAllByPanelTemplateId(String id);
    /**
     * Takes a list of ids to filter by, in addition to vendor and category.
     */
    public List<DeviceTemplate> selectByVendorAndCategory(String vendorId, String deviceCategory, List<String> filterIds);
    public List<DeviceTemplate> selectByDeviceTypeId(String deviceTypeId);

    /**
     * Returns a long, which lets callers see how many records were affected without reloading
     * them.
     */
    public long updateExtendedInfos(String deviceTemplateId,List<OIDEnumValue> oidEnumValues);

    public List<String> selectIdsByMonitorTemplateIds(List<String > ids);

    public List<DeviceTemplate> queryByConfigTemplateIds(List<String>configTemplateIds,String...fileds);

    public List<DeviceTemplate>  queryDeviceTemplateIn(List<String> ids,String...filedMap);
    /**
     * Takes fields as a List, unlike queryBySOIDs, which uses varargs.
     */
    public DeviceTemplate queryBySOID(String soid,List<String> fieldMap);

    public void removeMigrationData();
    /**
     * Takes a Collection, so either a Set or a List of monitor template ids is accepted. The long
     * result lets callers check whether anything changed.
     */
    public long addMonitorTemplateId(String id, Collection<String> monitorTemplateIds);
    /**
     * Pairs with addMonitorTemplateId and has the same id and Collection parameters.
     */
    public long deleteMonitorTemplateId(String id, Collection<String> monitorTemplateIds);

    /**
     * Takes only a field list and no filter arguments.
     */
    public List<DeviceTemplate> hasPanel(String...fields);

    public  List<DeviceTemplate> queryBySOIDs(List<String> soids,String...fields);
    /**
     * Overloads updateDeviceTemplates. A call passing only the list binds to the single-argument
     * version, so this one is reached only when at least one field or an explicit array is given.
     */
    public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates,String...fields);
    public List<DeviceTemplate>  queryMigrationData(String...fields);

    public List<DeviceTemplate> queryMonitorTemplateMigrationData(String...fields);

    List<DeviceTemplate> fuzzyQueryDeviceTemplatesIn(List<String> ids, String... filedMap);
}

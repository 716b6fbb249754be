/*
 * Declares the storage operations for vendor templates. They cover lookup by id, OID, name or id
 * list, name filtering from an example object and whole-collection reads. Paged map-driven queries
 * are paired with a Long count, and writes are list-based create, update and delete calls, plus
 * migration removal.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.VendorTemplate;

import java.util.List;
import java.util.Map;

public interface VendorTemplatePersistence {
     VendorTemplate queryVendorTemplateById(String id);
     public List<VendorTemplate> queryAllByVendorName(VendorTemplate vendorTemplate);
     /**
      * Returns at most a single VendorTemplate for one OID rather than a list.
      */
     public VendorTemplate queryByOid(String vendorOid);
     public List<VendorTemplate> queryAll();
     public void createVendorTemplates(List<VendorTemplate> vendorTemplates);
     public void updateVendorTemplates(List<VendorTemplate> vendorTemplates);
     /**
      * Deletion takes id strings, while create and update take full VendorTemplate objects.
      */
     public void deleteVendorTemplates(List<String> ids);
     public List<VendorTemplate> queryVendorTemplates(Map<String, Object> params, Integer pageNum, Integer pageSize, Map<String,String> orderMap);
     public Long queryCount(Map<String, Object> params);
     public List<VendorTemplate> selectVendorTemplateByIds(List<String> ids);
     VendorTemplate selectVendorTemplateByName(String name);

     public void removeMigrationData();
}

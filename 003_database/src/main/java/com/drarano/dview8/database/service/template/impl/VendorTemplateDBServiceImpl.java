/*
 * Wraps the vendor template persistence layer with argument guards. Lookups return null when their
 * key or list is missing, writes do nothing for an empty batch, and other calls are forwarded
 * unchanged. The two filtered methods turn a sample VendorTemplate into a parameter map holding
 * only its set fields. The paged query also fills in a default page size, page number and ordering
 * before delegating.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.VendorTemplatePersistence;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VendorTemplateDBServiceImpl implements VendorTemplateDBService {

	@Autowired
	private VendorTemplatePersistence vendorTemplatePersistence;

	@Override
	public VendorTemplate queryVendorTemplateById(String id) {
		// Only null is rejected here, so an empty id still reaches the persistence query, whereas
		// queryVendorTemplateByName also turns away an empty name through Utils.isEmpty.
		if(id == null)
			return null;
		return vendorTemplatePersistence.queryVendorTemplateById(id);
	}

	@Override
	public List<VendorTemplate> queryAll() {
		return vendorTemplatePersistence.queryAll();
	}

	@Override
	public List<VendorTemplate> queryAllByVendorName(VendorTemplate vendorTemplate) {
		// Both the template and its vendor name must be present, and the whole template, not just
		// the name, is passed on.
		if(vendorTemplate==null || (vendorTemplate.getVendorName()==null))
			return null;
		return vendorTemplatePersistence.queryAllByVendorName(vendorTemplate);
	}

	@Override
	public VendorTemplate queryByOid(String oid) {
		if(oid == null)
			return null;
		return vendorTemplatePersistence.queryByOid(oid);
	}

	@Override
	public void createVendorTemplates(List<VendorTemplate> vendorTemplates) {
		// An empty batch is dropped here, so the persistence layer is not called for it.
		if(!Utils.isEmpty(vendorTemplates))
			vendorTemplatePersistence.createVendorTemplates(vendorTemplates);
	}

	@Override
	public void updateVendorTemplates(List<VendorTemplate> vendorTemplates) {
		if(!Utils.isEmpty(vendorTemplates))
			vendorTemplatePersistence.updateVendorTemplates(vendorTemplates);
	}

	@Override
	public void deleteVendorTemplates(List<String> ids) {
		if(!Utils.isEmpty(ids))
			vendorTemplatePersistence.deleteVendorTemplates(ids);
	}

	@Override
	public List<VendorTemplate> queryVendorTemplates(VendorTemplate vendorTemplate, Integer pageSize, Integer pageNum,
			Map<String, String> orderMap) {
		// params stays null when no sample is given, so persistence receives null rather than a
		// map, while a sample with no set fields yields an empty map.
		Map<String, Object> params = null;
		if(vendorTemplate != null) {
			params = new HashMap<>();
			// String filters are added only when non-empty, but isBuiltIn is added whenever it is
			// non-null, so a false value still filters.
			if(!Utils.isEmpty(vendorTemplate.getVendorName()))
				params.put("vendorName", vendorTemplate.getVendorName()); 
			if(!Utils.isEmpty(vendorTemplate.getOid()))
				params.put("oid", vendorTemplate.getOid()); 
			if(vendorTemplate.getIsBuiltIn() != null)
				params.put("isBuiltIn", vendorTemplate.getIsBuiltIn()); 
		}
		// Out-of-range paging is replaced: for example, pageSize null and pageNum 0 become 10 and
		// 1.
		if(pageSize == null || pageSize <= 0)
			pageSize = 10;
		if(pageNum == null || pageNum <= 0)
			pageNum = 1;
		// A missing or empty ordering defaults to updateTime descending, while a caller's
		// non-empty map is passed as given.
		if(orderMap == null || orderMap.isEmpty()) {
			orderMap = new LinkedMap<String, String>();
			orderMap.put("updateTime", "DESC");
		}
		return vendorTemplatePersistence.queryVendorTemplates(params, pageSize, pageNum,orderMap);
	}
	
	@Override
	public Long queryCount(VendorTemplate vendorTemplate) {
		// Builds the same filter map as queryVendorTemplates, so a count and a page for one sample
		// use the same filters; change both together when adding a filter field.
		Map<String, Object> params = null;
		if(vendorTemplate != null) {
			params = new HashMap<>();
			if(!Utils.isEmpty(vendorTemplate.getVendorName()))
				params.put("vendorName", vendorTemplate.getVendorName()); 
			if(!Utils.isEmpty(vendorTemplate.getOid()))
				params.put("oid", vendorTemplate.getOid()); 
			if(vendorTemplate.getIsBuiltIn() != null)
				params.put("isBuiltIn", vendorTemplate.getIsBuiltIn()); 
		}
		return vendorTemplatePersistence.queryCount(params);
	}

	@Override
	public List<VendorTemplate> queryVendorTemplateByIds(List<String> vendorTemplateIds) {
		// An empty id list returns null rather than an empty list.
		if(Utils.isEmpty(vendorTemplateIds))
			return null;
		return vendorTemplatePersistence.selectVendorTemplateByIds(vendorTemplateIds);
	}

	@Override
	public VendorTemplate queryVendorTemplateByName(String templateName) {
		if(Utils.isEmpty(templateName))
			return null;
		return vendorTemplatePersistence.selectVendorTemplateByName(templateName);
	}

	@Override
	public void removeMigrationData() {
		vendorTemplatePersistence.removeMigrationData();
	}
}

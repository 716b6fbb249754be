/*
 * Defines the contract for vendor template operations. It covers batch add and update of template
 * lists, removal by a list of ids, fetching one template as a DTO, and listing all templates or
 * one page of them. Most results come in a Result wrapper, but the name query returns a bare list.
 */
package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplates;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

public interface VendorTemplateService {

    Result<VendorTemplates> addVendors(List<VendorTemplate> vendorTemplates) throws Exception;

    Result<VendorTemplates> updateVendors(List<VendorTemplate> vendorTemplates) throws Exception;

    Result<Void> removeVendor(List<String> ids) throws Exception;

    Result<VendorTemplateDTO> showVendor(String id) throws Exception;

    Result<VendorTemplates> listVendors();

    Result<Map<String, Object>> listVendorsByPage(PageUtils<VendorTemplate> pageUtils);

    List<VendorTemplate> queryByName(VendorTemplate vendorTemplate);

}

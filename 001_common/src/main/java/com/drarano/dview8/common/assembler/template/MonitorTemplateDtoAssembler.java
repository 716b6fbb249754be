/*
 * Converts monitor templates between model and DTO, including the nested monitor item that holds
 * the SNMP OID list, the URL and WMI lists and the data merge and display scripts. Going out, the
 * item is handed to the DTO's own setMonitorItemsFromModel, the create and update times yield
 * timestamp numbers, and the OID is set only when it is not empty. Coming in, toModel copies the
 * plain fields and calls setMonitorItemsFromDTO, which rebuilds the item and each SNMP OID entry
 * as new model objects.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateItemDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateOIDDTO;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * MonitorTemplate converter
 */
public class MonitorTemplateDtoAssembler extends DViewDtoAssembler<MonitorTemplateDTO, MonitorTemplate> {

	@Override
	public MonitorTemplateDTO toDto(MonitorTemplate monitorTemplate) {

		MonitorTemplateDTO monitorTemplateDTO = new MonitorTemplateDTO();
		monitorTemplateDTO.setMonitorTemId(monitorTemplate.getMonitorTemId());
		monitorTemplateDTO.setMonitorCategory(monitorTemplate.getMonitorCategory());
		monitorTemplateDTO.setMonitorCategoryId(monitorTemplate.getMonitorCategoryId());
		monitorTemplateDTO.setDescription(monitorTemplate.getDescription());
		monitorTemplateDTO.setMonitorInterval(monitorTemplate.getMonitorInterval());
		monitorTemplateDTO.setMonitorName(monitorTemplate.getMonitorName());
		// Nested item conversion in this direction is done on the DTO side; the reverse direction
		// is done by setMonitorItemsFromDTO in this class.
		monitorTemplateDTO.setMonitorItemsFromModel(monitorTemplate.getMonitorItem());
		monitorTemplateDTO.setIsBuiltIn(monitorTemplate.getIsBuiltIn());
		monitorTemplateDTO.setCreateTime(monitorTemplate.getCreateTime());

		if (monitorTemplate.getCreateTime() != null) {
			monitorTemplateDTO.setCreateTimeTimestamp(monitorTemplate.getCreateTime().getTime());
		}

		monitorTemplateDTO.setUpdateTime(monitorTemplate.getUpdateTime());

		if (monitorTemplate.getUpdateTime() != null) {
			monitorTemplateDTO.setUpdateTimeTimestamp(monitorTemplate.getUpdateTime().getTime());
		}

		monitorTemplateDTO.setVendorId(monitorTemplate.getVendorId());
		monitorTemplateDTO.setVendorName(monitorTemplate.getVendorName());

		// An OID that Utils.isEmpty rejects is skipped, so the DTO keeps its own initial value
		// instead of taking the empty one.
		if (!Utils.isEmpty(monitorTemplate.getOid())) {
			monitorTemplateDTO.setOid(monitorTemplate.getOid());
		}

		monitorTemplateDTO.setIsBuiltIn(monitorTemplate.getIsBuiltIn());
		monitorTemplateDTO.setProtocol(monitorTemplate.getProtocol());
		return monitorTemplateDTO;
	}

	@Override
	public MonitorTemplate toModel(MonitorTemplateDTO monitorTemplateDTO) {

		MonitorTemplate monitorTemplate = new MonitorTemplate();
		monitorTemplate.setMonitorTemId(monitorTemplateDTO.getMonitorTemId());
		monitorTemplate.setMonitorCategory(monitorTemplateDTO.getMonitorCategory());
		monitorTemplate.setMonitorCategoryId(monitorTemplateDTO.getMonitorCategoryId());
		monitorTemplate.setDescription(monitorTemplateDTO.getDescription());

		List<String> deviceTemplateIds = monitorTemplateDTO.getDeviceTemplateIds();
		List<String> deviceTemplateIdsCopy = new ArrayList<>();

		if (!Utils.isEmpty(deviceTemplateIds)) {
			for(String id : deviceTemplateIds) {
				if (Utils.isEmpty(id)) {
					continue;
				}
				deviceTemplateIdsCopy.add(id);
			}
		}

		monitorTemplate.setMonitorInterval(monitorTemplateDTO.getMonitorInterval());
		monitorTemplate.setMonitorName(monitorTemplateDTO.getMonitorName());
		// The model's item is never left null: a null DTO item still produces an empty
		// MonitorTemplateItem.
		setMonitorItemsFromDTO(monitorTemplate, monitorTemplateDTO.getMonitorItem());
		monitorTemplate.setCreateTime(monitorTemplateDTO.getCreateTime());
		monitorTemplate.setUpdateTime(monitorTemplateDTO.getUpdateTime());
		monitorTemplate.setVendorId(monitorTemplateDTO.getVendorId());
		monitorTemplate.setVendorName(monitorTemplateDTO.getVendorName());
		monitorTemplate.setIsBuiltIn(monitorTemplateDTO.getIsBuiltIn() );
		monitorTemplate.setDeviceTemplateId(monitorTemplateDTO.getDeviceTemplateId());
        monitorTemplate.setIsBuiltIn(monitorTemplateDTO.getIsBuiltIn());
		monitorTemplate.setProtocol(monitorTemplateDTO.getProtocol());
		return monitorTemplate;
	}

	/**
	 * Builds a new MonitorTemplateItem and installs it on the template, replacing any item it had.
	 * With a null DTO item, the new item is left empty. Otherwise the OID expression, the URL and
	 * WMI lists and both scripts are copied as returned, and the SNMP OID list is rebuilt entry by
	 * entry. For example, a DTO item with two OID entries yields a model list of two new
	 * MonitorTemplateOID objects in the same order.
	 */
	public void setMonitorItemsFromDTO(MonitorTemplate monitorTemplate, MonitorTemplateItemDTO monitorItem) {
		MonitorTemplateItem monitorTemplateItem = new MonitorTemplateItem();
		if (monitorItem != null) {
			monitorTemplateItem.setOidExpression(monitorItem.getOidExpression());
			List<MonitorTemplateOID> oids = Lists.newArrayList();
			MonitorTemplateOID monitorTemplateOID = null;
			// A null OID list becomes an empty list on the model rather than null, so code reading
			// the item can loop over it without a null check.
			if (monitorItem.getSnmpOidList() != null) {
				for (MonitorTemplateOIDDTO monitorTemplateOIDDTO : monitorItem.getSnmpOidList()) {
					// Each entry gets its own new object; the relational OIDs and enum values are
					// passed over as the DTO returns them, without conversion.
					monitorTemplateOID = new MonitorTemplateOID();
					monitorTemplateOID.setOid(monitorTemplateOIDDTO.getOid());
					monitorTemplateOID.setName(monitorTemplateOIDDTO.getName());
					monitorTemplateOID.setRelationalOids(monitorTemplateOIDDTO.getRelationalOids());
					monitorTemplateOID.setValueType(monitorTemplateOIDDTO.getValueType());
					monitorTemplateOID.setValueUnit(monitorTemplateOIDDTO.getValueUnit());
					monitorTemplateOID.setIsLeafNode(monitorTemplateOIDDTO.getIsLeafNode());
					monitorTemplateOID.setIsIndex(monitorTemplateOIDDTO.getIsIndex());
					monitorTemplateOID.setAccess(monitorTemplateOIDDTO.getAccess());
					monitorTemplateOID.setEnumValues(monitorTemplateOIDDTO.getEnumValues());
					oids.add(monitorTemplateOID);
				}
			}
			monitorTemplateItem.setSnmpOidList(oids);
			monitorTemplateItem.setUrlList(monitorItem.getUrlList());
			monitorTemplateItem.setWmiList(monitorItem.getWmiList());
			monitorTemplateItem.setDataMergeScript(monitorItem.getDataMergeScript());
			monitorTemplateItem.setDataDisplayScript(monitorItem.getDataDisplayScript());
		}
		monitorTemplate.setMonitorItem(monitorTemplateItem);
	}
}

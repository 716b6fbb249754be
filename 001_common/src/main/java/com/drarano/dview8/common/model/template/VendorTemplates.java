/*
 * Holds two vendor lists: the stored VendorTemplate entities and their VendorTemplateDTO form.
 * Jackson reads and writes only the DTO list, because the entity list is marked JsonIgnore.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor

public class VendorTemplates implements Serializable{
	
	private static final long serialVersionUID = 1L;
	@JsonIgnore
	private List<VendorTemplate> vendorDomains;
	private List<VendorTemplateDTO> vendors;

	/**
	 * Because this setter is written by hand, Lombok generates none for the field, and the
	 * annotation keeps Jackson from filling it from input.
	 */
	@JsonIgnore
	public void setVendorDomains(final List<VendorTemplate> vendorDomains) {
		this.vendorDomains = vendorDomains;
	}

}

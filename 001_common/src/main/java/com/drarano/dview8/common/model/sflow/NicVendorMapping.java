/*
 * Stores one OUI vendor entry in sFlow_NicVendorMapping with nicId as the id; every field,
 * including createTime and updateTime, is a String.
 */
package com.drarano.dview8.common.model.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "sFlow_NicVendorMapping")
public class NicVendorMapping {
	@Id
	private String nicId;
	private String oui;
	private String assignmentBlockSize;
	private String companyName;
	private String companyAddress;
	private String countryCode;
	private String createTime;
	private String updateTime;
}

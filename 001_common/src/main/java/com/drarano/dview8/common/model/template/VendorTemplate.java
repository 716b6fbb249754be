/*
 * Mongo document in the DView8_VendorTemplate collection holding one vendor entry: its name, an
 * OID, built-in and modifiable flags, and creation and update times. Lombok supplies the accessors
 * and both constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_VendorTemplate")
@Data
@AllArgsConstructor
@NoArgsConstructor

public class VendorTemplate implements Serializable{
	
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * Maps to the document's _id in MongoDB.
	 */
	@Id
	private String vendorTemId;
	private String vendorName;
	private String oid;
	/**
	 * Boxed Boolean, so an unset flag stays null rather than false.
	 */
	private Boolean isBuiltIn;
	private Boolean isModifiable;
	private Date createTime;
	private Date updateTime;
	
}

package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *@ClassName: SwitchDLMS 
 *<p>
 *@Description: switch DLMS license status
 * @param id
 * @param deviceId
 * @param currentActiveLicense
 *
 */

@Data
@NoArgsConstructor
@Document(collection="DView8_SwitchDLMS")
@AllArgsConstructor
public class SwitchDLMS {
	/**
	 * The row id; left null, insert generates a UUID.
	 */
	@Id
	private String id;
	/**
	 * Indexed because records are looked up per device; nothing here makes deviceId unique, so one
	 * device may hold several rows.
	 */
	@Indexed
	private String deviceId;
	private String currentActiveLicense;
	/**
	 * Lombok names the getter isStackMode() and the setter setStackMode(), which matters for bean
	 * mapping.
	 */
	private boolean isStackMode;
	
	private List<SwDlmsActLicense> activatedLicenses;
	
	private int totalLicense;
	
	private Date createTime;
	
	private long createTimestamp;
	
}

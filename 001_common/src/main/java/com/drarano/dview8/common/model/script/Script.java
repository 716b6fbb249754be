/*
 * Persists a script in DView8_Cfg_Script with its text in contents and an embedded list of
 * DeviceScriptProtocol entries, so device targets are saved inside the script document.
 */
package com.drarano.dview8.common.model.script;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Cfg_Script")
public class Script {
	@Id
	private String id;
	private String name;
	private String type;
	private String description;
	private String contents;
	private Boolean isOpen;
	private List<DeviceScriptProtocol> deviceScriptProtocols;
	private Date expirationTime;
	private Date createTime;
	private Date updateTime;
}

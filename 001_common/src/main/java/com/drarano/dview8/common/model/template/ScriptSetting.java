/*
 * Carries a script and its type, the target ids, per-device account details and a flag that
 * selects which nodes the script applies to.
 */
package com.drarano.dview8.common.model.template;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ScriptSetting {

	private String script;
	private String type;
	private List<String> ids;
	private List<DeviceScriptAccount> deviceInfos;
	private Boolean isItself; // false 勾选节点
}

/*
 * Describes one device panel: its id, position, label and image, how its ports are sorted and
 * numbered from the interface and port start indexes, the interfaces on it and the chassis panel
 * ids it relates to.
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
public class SinglePanel {

	private String id;
	private Integer index;
	protected String label;
	protected String panelImage;
	private String panelPortSort;
	private Integer ifIndexStart;
	private Integer portIndexStart;
	private String panelPortOperation;// ADD-EQUIP(号码机设备),ADD-INDEX(index1或1.3.6.1.2.1.16.1.1.1.5.1,按时间(按以太网的名称增长的顺序)),ADD-IFDESC(接口描述),ADD-IFALIAS(接口类型)
	private List<PanelInterface> panelInterfaces;
	private List<String> chassisPanelIds;

}

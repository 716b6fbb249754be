/*
 * Serializable Lombok view of an organization's topology, holding node and link lists with a name
 * and a network count.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import com.drarano.dview8.webapi.dto.output.topology.TopoArchLinkElement;
import com.drarano.dview8.webapi.dto.output.topology.TopoArchNodeElement;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopologyArchitectureOutDto implements Serializable {
  @Transient
  private static final long serialVersionUID = 1L;
  
  @Id
  private String orgnizationId;
  private String name;
  private Integer networkCount;
  private List<TopoArchNodeElement> nodes;
  private List<TopoArchLinkElement> links;
}

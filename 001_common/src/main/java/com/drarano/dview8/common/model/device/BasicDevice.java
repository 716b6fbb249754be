/*
 * Serializable device record mapped by Spring Data MongoDB, with Lombok-generated accessors and
 * constructors; Jackson leaves null fields out of its output.
 */
package com.drarano.dview8.common.model.device;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BasicDevice implements Serializable {

  /**
   * Keeps the serialization constant out of the Spring Data mapping.
   */
  @Transient
  private static final long serialVersionUID = 1L;

  /**
   * Spring Data maps this field to the stored document's _id.
   */
  @Id
  protected String id;

  /**
   * Gets its own MongoDB index, as do siteName, networkId and networkName below, so queries on
   * these fields can use it.
   */
  @Indexed
  protected String macAddr;

  @Indexed
  protected String siteName;

  @Indexed
  protected String networkId;

  @Indexed
  protected String networkName;

  protected String ipAddr;

  protected Integer discoveryStatus;

  protected List<String> interfaceIps;

  protected String sysObjectId;
  
  protected String deviceTemId;
  
  private String description;
}

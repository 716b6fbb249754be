/*
 * Serializable wrapper around a list of BasicDevice records, with Lombok-generated accessors and
 * constructors.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BasicDevices implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private List<BasicDevice> devices;

}

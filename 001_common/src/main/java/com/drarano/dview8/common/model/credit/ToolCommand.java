/*
 * Serializable record of a tool command: its type, target IP, credit, input command, execution
 * status, returned OID values and message.
 */
package com.drarano.dview8.common.model.credit;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ToolCommand implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private String commandType;
  private String dstIp;
  private String executionStatus;
  private Credit credit;
  private String inputCommand;
  private List<String> returnOidValueList;
  private String msg;
  
}

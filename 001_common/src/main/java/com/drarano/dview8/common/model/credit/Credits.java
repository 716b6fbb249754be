/*
 * Serializable holder for a Credit list and a CreditDTO list, with Lombok-generated accessors and
 * constructors.
 */
package com.drarano.dview8.common.model.credit;

import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Credits
    implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Jackson skips this list, so JSON output carries only the CreditDTO list.
   */
  @JsonIgnore
  private List<Credit> creditDomains;

  private List<CreditDTO> credits;
}

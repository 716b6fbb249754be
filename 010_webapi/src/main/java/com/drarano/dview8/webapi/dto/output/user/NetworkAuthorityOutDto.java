/*
 * Lombok data holder for a user id, a user name and a boxed Integer type, which may be null.
 */
package com.drarano.dview8.webapi.dto.output.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class NetworkAuthorityOutDto {

  private String userId;
  private String userName;
  private Integer type;

}

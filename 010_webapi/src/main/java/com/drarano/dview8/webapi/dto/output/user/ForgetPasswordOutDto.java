/*
 * Lombok data holder pairing a token with a user name, with no-arg and all-args constructors.
 */
package com.drarano.dview8.webapi.dto.output.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ForgetPasswordOutDto {

  private String token;
  private String userName;
}

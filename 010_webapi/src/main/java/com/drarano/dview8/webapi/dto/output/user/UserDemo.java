/*
 * Lombok data object holding user fields, annotated with the table name DView8_UserDemo.
 */
package com.drarano.dview8.webapi.dto.output.user;

import com.drarano.dview8.common.utils.Database;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Database(tableName = "DView8_UserDemo")
public class UserDemo {

  /**
   * The generated all-args constructor takes the fields in the order declared here, so reordering
   * them changes its signature.
   */
  private String userId;

  private String userName;

  private String email;

  private String loginStatus;

  private String description;

  private Date updateTime;

  /**
   * Boxed Long, so it may be null, unlike a primitive long.
   */
  private Long testTime;

}

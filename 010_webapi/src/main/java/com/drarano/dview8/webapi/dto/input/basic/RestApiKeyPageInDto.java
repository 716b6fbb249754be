/*
 * Holds a name and a creator string as a mutable Lombok bean, with no-argument and all-argument
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.basic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode()
@ToString
public class RestApiKeyPageInDto {

    private String name;

    private String createBy;

}

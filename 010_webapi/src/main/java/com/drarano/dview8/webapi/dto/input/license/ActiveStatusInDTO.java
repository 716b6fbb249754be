/*
 * Carries one orgId string as input; Lombok generates accessors, both constructors and toString.
 */
package com.drarano.dview8.webapi.dto.input.license;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ActiveStatusInDTO {
    private String orgId;
}

/*
 * Lombok data holder for the two string values lk and ac.
 */
package com.drarano.dview8.webapi.dto.input.license;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AesDecodeDTO {
    private String lk;
    private String ac;
}

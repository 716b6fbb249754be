/*
 * Input holding a single site name, and instances with the same name compare equal and share a
 * hash code.
 */
package com.drarano.dview8.webapi.dto.input.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class SiteInDto {
    private String name;
}

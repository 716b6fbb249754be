/*
 * Input holding a type string plus lists of IDs, device categories and secondary types, all
 * unchecked.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public final class StatusCountInDto {

    private String type;

    private List<String>  ids;

    private List<String> deviceCategorys;

    private List<String> deviceSecondaryTypes;

}

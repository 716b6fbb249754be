/*
 * Request body carrying a list of credit entries, with Lombok generating accessors, constructors
 * and toString.
 */
package com.drarano.dview8.webapi.dto.input.network;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CreditsInDto {
    /**
     * Cascades bean validation into each element of the list.
     */
    @Valid
    private List<CreditInDTO> credits;
}

/*
 * Groups a Credit with a BasicDevice in one serializable object. Lombok supplies accessors and
 * constructors, and Jackson omits whichever of the two is null.
 */
package com.drarano.dview8.common.model.device;

import com.drarano.dview8.common.model.credit.Credit;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ManagedDevice implements Serializable {

    private static final long serialVersionUID = 1L;
    private Credit credit;
    private BasicDevice basicDevice;

}

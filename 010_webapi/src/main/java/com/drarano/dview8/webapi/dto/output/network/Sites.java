/*
 * Wraps a list of SiteNetworks. The generated one-argument constructor is its only constructor,
 * since no no-arg constructor is declared.
 */
package com.drarano.dview8.webapi.dto.output.network;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class Sites implements Serializable {
    private static final long serialVersionUID = 1L;

    @Getter
    @Setter
    private List<SiteNetworks> sites;

}

/*
 * Pairs a trait's name and method with the function profiles under it, as a Lombok data holder
 * that does not implement Serializable.
 */
package com.drarano.dview8.common.model.template;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TraitProfile {
    private String traitName;
    private String method;
    private List<Profile> profiles;
}

/*
 * Holds UserMapping objects alongside their UserMappingDTO form. Only the DTO list takes part in
 * JSON, because the userMappings property is ignored by Jackson.
 */
package com.drarano.dview8.common.model.sflow;

import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserMappings implements Serializable {
    private static final long serialVersionUID = -5559263884126784102L;

    @JsonIgnore
    private List<UserMapping> userMappings;
    private List<UserMappingDTO> userMappingDTOS;

    /**
     * These hand-written accessors replace the ones Lombok would generate, since Lombok skips any
     * method that already exists.
     */
    public List<UserMapping> getUserMappings() {
        return userMappings;
    }

    public List<UserMappingDTO> getUserMappingDTOS() {
        return userMappingDTOS;
    }

    /**
     * Together with the field annotation, this keeps JSON input from filling userMappings. Callers
     * must set that list directly in code.
     */
    @JsonIgnore
    public void setUserMappings(List<UserMapping> userMappings) {
        this.userMappings = userMappings;
    }

    public void setUserMappingDTOS(List<UserMappingDTO> userMappingDTOS) {
        this.userMappingDTOS = userMappingDTOS;
    }
}

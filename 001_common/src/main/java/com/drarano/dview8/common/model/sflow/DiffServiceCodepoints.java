/*
 * Serializable wrapper pairing a list of DiffServiceCodepoint entities with a list of
 * DiffServiceCodepointDTO objects. The setters store the lists by reference. Jackson ignores the
 * entity list, because its field and setter carry @JsonIgnore, so JSON output and input carry only
 * the DTO list. equals, hashCode and toString cover both lists.
 */
package com.drarano.dview8.common.model.sflow;

import com.drarano.dview8.common.dto.sflow.DiffServiceCodepointDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class DiffServiceCodepoints implements Serializable {

    private static final long serialVersionUID = -5752450616713998044L;
    @JsonIgnore
    private List<DiffServiceCodepoint> diffServiceCodepoints;
    /**
     * Appears in JSON. For Java serialization to succeed, the list and each DTO it holds must be
     * serializable at runtime.
     */
    private List<DiffServiceCodepointDTO> diffServiceCodepointDTOS;

    public List<DiffServiceCodepoint> getDiffServiceCodepoints() {
        return diffServiceCodepoints;
    }

    public List<DiffServiceCodepointDTO> getDiffServiceCodepointDTOS() {
        return diffServiceCodepointDTOS;
    }

    /**
     * Jackson treats an ignore marker on any accessor as ignoring the whole property. JSON input
     * therefore never fills the entity list, and it stays null unless code calls this setter.
     */
    @JsonIgnore
    public void setDiffServiceCodepoints(final List<DiffServiceCodepoint> diffServiceCodepoints) {
        this.diffServiceCodepoints = diffServiceCodepoints;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list show up here and in
     * equals and hashCode.
     */
    public void setDiffServiceCodepointDTOS(final List<DiffServiceCodepointDTO> diffServiceCodepointDTOS) {
        this.diffServiceCodepointDTOS = diffServiceCodepointDTOS;
    }

    /**
     * List.equals matches element by element in order, using DiffServiceCodepoint.equals, which
     * includes createTime. The same codepoints in a different order are therefore unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DiffServiceCodepoints)) return false;
        final DiffServiceCodepoints other = (DiffServiceCodepoints) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$diffServiceCodepoints = this.getDiffServiceCodepoints();
        final Object other$diffServiceCodepoints = other.getDiffServiceCodepoints();
        if (this$diffServiceCodepoints == null ? other$diffServiceCodepoints != null : !this$diffServiceCodepoints.equals(other$diffServiceCodepoints))
            return false;
        final Object this$diffServiceCodepointDTOS = this.getDiffServiceCodepointDTOS();
        final Object other$diffServiceCodepointDTOS = other.getDiffServiceCodepointDTOS();
        return this$diffServiceCodepointDTOS == null ? other$diffServiceCodepointDTOS == null : this$diffServiceCodepointDTOS.equals(other$diffServiceCodepointDTOS);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DiffServiceCodepoints;
    }

    /**
     * Built from List.hashCode of each list, or 43 for null. Changing a list after this object is
     * placed in a hash-based collection changes its hash and can make it unfindable there.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $diffServiceCodepoints = this.getDiffServiceCodepoints();
        result = result * PRIME + ($diffServiceCodepoints == null ? 43 : $diffServiceCodepoints.hashCode());
        final Object $diffServiceCodepointDTOS = this.getDiffServiceCodepointDTOS();
        result = result * PRIME + ($diffServiceCodepointDTOS == null ? 43 : $diffServiceCodepointDTOS.hashCode());
        return result;
    }

    public String toString() {
        return "DiffServiceCodepoints(diffServiceCodepoints=" + this.getDiffServiceCodepoints() + ", diffServiceCodepointDTOS=" + this.getDiffServiceCodepointDTOS() + ")";
    }

    public DiffServiceCodepoints() {
    }

    /**
     * Keeps both lists by reference, in the order entities first, DTOs second.
     */
    public DiffServiceCodepoints(final List<DiffServiceCodepoint> diffServiceCodepoints, final List<DiffServiceCodepointDTO> diffServiceCodepointDTOS) {
        this.diffServiceCodepoints = diffServiceCodepoints;
        this.diffServiceCodepointDTOS = diffServiceCodepointDTOS;
    }
}

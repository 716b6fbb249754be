/*
 * Mutable value holder pairing one TopoNodeElement with a list of TopologyTreeChild entries. A
 * caller fills it through the two-argument constructor, or through the no-argument constructor
 * followed by the setters. Equality, hashing and the text form are all derived from these two
 * fields, and the class can go through Java serialization.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.model.topology.TopoNodeElement;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

public class TopologyTreeRoot implements Serializable{
    /**
     * Pins the serialization version instead of letting the runtime compute one from the class
     * shape; Spring Data's Transient keeps this constant out of any mapped document.
     */
    @Transient
    private static final long serialVersionUID = 1L;
    private TopoNodeElement nodeElement;
    /**
     * Stored by reference: the setter and the constructor keep the caller's list itself, so later
     * edits to that list show through here and change equals and hashCode.
     */
    private List<TopologyTreeChild> childs;

    public TopoNodeElement getNodeElement() {
        return nodeElement;
    }

    public List<TopologyTreeChild> getChilds() {
        return childs;
    }

    public void setNodeElement(final TopoNodeElement nodeElement) {
        this.nodeElement = nodeElement;
    }

    public void setChilds(final List<TopologyTreeChild> childs) {
        this.childs = childs;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof TopologyTreeRoot))
            return false;
        TopologyTreeRoot other = (TopologyTreeRoot)o;
        if (!other.canEqual(this))
            return false;
        Object this$nodeElement = getNodeElement(), other$nodeElement = other.getNodeElement();
        if ((this$nodeElement == null) ? (other$nodeElement != null) : !this$nodeElement.equals(other$nodeElement))
            return false;
        Object this$childs = getChilds(), other$childs = other.getChilds();
        return !((this$childs == null) ? (other$childs != null) : !this$childs.equals(other$childs));
  }

    protected boolean canEqual(final Object other) {
        return other instanceof TopologyTreeRoot;
  }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $nodeElement = getNodeElement();
        // With both fields null the result goes 1*59+43=102, then 102*59+43=6061; a non-null field
        // adds its own hashCode in place of 43.
        result = result * 59 + (($nodeElement == null) ? 43 : $nodeElement.hashCode());
        Object $childs = getChilds();
        return result * 59 + (($childs == null) ? 43 : $childs.hashCode());
  }
    
    @Override
    public String toString() {
        return "TopologyTreeRoot(nodeElement=" + getNodeElement() + ", childs=" + getChilds() + ")";
  }

    public TopologyTreeRoot(final TopoNodeElement nodeElement, final List<TopologyTreeChild> childs) {
        this.nodeElement = nodeElement;
        this.childs = childs;
  }

    public TopologyTreeRoot() {}
}

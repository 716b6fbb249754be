/*
 * Groups the panel templates of a monitor template in two lists: domain objects, which Jackson
 * leaves out of JSON, and DTO objects, which it reads and writes. Equality, hashing and the string
 * form are written out by hand and cover both lists, so two instances match only when both lists
 * match.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

/**
 * @class Monitor template panel model
 */
public class PanelTemplates implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonIgnore
	private List<PanelTemplate> panelTemplateDomains;

	private List<PanelTemplateDTO> panelTemplates;

	/**
	 * @return the panelTemplateDomains
	 */
	public List<PanelTemplate> getPanelTemplateDomains() {
		return panelTemplateDomains;
	}

	/**
	 * @return the panelTemplates
	 */
	public List<PanelTemplateDTO> getPanelTemplates() {
		return panelTemplates;
	}

	/**
	 * @param panelTemplateDomains
	 */
	public @JsonIgnore void setPanelTemplateDomains(List<PanelTemplate> panelTemplateDomains) {
		this.panelTemplateDomains = panelTemplateDomains;
	}

	/**
	 * @param panelTemplates
	 */
	public void setPanelTemplates(List<PanelTemplateDTO> panelTemplates) {
		this.panelTemplates = panelTemplates;
	}

	@java.lang.Override
	public boolean equals(final java.lang.Object o) {
		if (o == this)
			return true;
		if (!(o instanceof PanelTemplates))
			return false;
		final PanelTemplates other = (PanelTemplates) o;
		// A subclass that overrides canEqual can refuse to equal a plain PanelTemplates, so the
		// check keeps equals symmetric across the class hierarchy.
		if (!other.canEqual((java.lang.Object) this))
			return false;
		final java.lang.Object this$panelTemplateDomains = this.getPanelTemplateDomains();
		final java.lang.Object other$panelTemplateDomains = other.getPanelTemplateDomains();
		// Two null lists count as equal, and a null list never equals a non-null one. Otherwise
		// List.equals compares the elements in order.
		if (this$panelTemplateDomains == null ? other$panelTemplateDomains != null
				: !this$panelTemplateDomains.equals(other$panelTemplateDomains))
			return false;
		final java.lang.Object this$panelTemplates = this.getPanelTemplates();
		final java.lang.Object other$panelTemplates = other.getPanelTemplates();
		if (this$panelTemplates == null ? other$panelTemplates != null
				: !this$panelTemplates.equals(other$panelTemplates))
			return false;
		return true;
	}

	protected boolean canEqual(final java.lang.Object other) {
		return other instanceof PanelTemplates;
	}

	@java.lang.Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final java.lang.Object $panelTemplateDomains = this.getPanelTemplateDomains();
		// When both lists are null, the result is (1*59+43)*59+43, which is 102*59+43 = 6061.
		result = result * PRIME + ($panelTemplateDomains == null ? 43 : $panelTemplateDomains.hashCode());
		final java.lang.Object $panelTemplates = this.getPanelTemplates();
		result = result * PRIME + ($panelTemplates == null ? 43 : $panelTemplates.hashCode());
		return result;
	}

	@java.lang.Override
	public java.lang.String toString() {
		// Unlike JSON, the string form also includes the ignored domain list.
		return "PanelTemplates(panelTemplateDomains=" + this.getPanelTemplateDomains() + ", panelTemplates="
				+ this.getPanelTemplates() + ")";
	}

	public PanelTemplates() {
	}

	public PanelTemplates(final List<PanelTemplate> panelTemplateDomains, final List<PanelTemplateDTO> panelTemplates) {
		this.panelTemplateDomains = panelTemplateDomains;
		this.panelTemplates = panelTemplates;
	}

}

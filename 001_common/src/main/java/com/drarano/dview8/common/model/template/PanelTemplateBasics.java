/*
 * Serializable wrapper that carries a list of panel template basics as one object, with Lombok
 * accessors and constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PanelTemplateBasics implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PanelTemplateBasic> panelTemplateBasics;
}

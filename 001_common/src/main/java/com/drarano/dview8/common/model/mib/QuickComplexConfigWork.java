/*
 * Serializable bundle of a credential, a destination IP and a configuration template, handled as
 * one unit of configuration work.
 */
package com.drarano.dview8.common.model.mib;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class QuickComplexConfigWork implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Java serialization of this object succeeds only if the Credit and ConfigurationTemplate
     * instances it holds are serializable too.
     */
    private Credit credit;

    private String dstIp;

    private ConfigurationTemplate configurationTemplate;

}

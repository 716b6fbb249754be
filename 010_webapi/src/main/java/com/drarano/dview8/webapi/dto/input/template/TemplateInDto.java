/*
 * Input naming a template category and a list of template ids, with Lombok-generated accessors and
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * callSuper makes equals and hashCode also compare inherited DViewDto state, not only type and
 * ids.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class TemplateInDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 模板类别
     */
    private String type;

    /**
     * 模板id列表
     */
    private List<String> ids;

}

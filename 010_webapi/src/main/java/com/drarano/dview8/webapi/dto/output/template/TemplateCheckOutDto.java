/*
 * Mutable Lombok bean holding a config id, a template name and a map of string lists.
 */
package com.drarano.dview8.webapi.dto.output.template;

import com.google.common.collect.Maps;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * The no-args constructor starts values as an empty map; the all-args constructor stores whatever
 * map it is given, null included.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TemplateCheckOutDto {

    private String configId;

    private String templateName;

    // 有更新属性和要删除的属性
    private Map<String, List<String>> values = Maps.newHashMap();

}

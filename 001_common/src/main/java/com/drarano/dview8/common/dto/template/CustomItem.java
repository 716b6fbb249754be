/*
 * One configurable item: its name, its values as strings, the allowed OIDEnumValue entries, and an
 * error message text.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.OIDEnumValue;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomItem {

    private String name;
    private List<String> values;
    private List<OIDEnumValue> enumValues;
    private String errorMsg;
}

/*
 * Stores a configuration view in the MongoDB collection template_config_view, tying a category and
 * module names to a single profile view and to a list of them.
 */
package com.drarano.dview8.common.model.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "template_config_view")
public class ConfigurationView implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> moduleNames;

    private String configCategory;

    /**
     * These are fastjson types, so view content is kept as free-form JSON rather than a fixed
     * schema.
     */
    private JSONObject profileView;

    private JSONArray profileViews;
}

/*
 * Names a function and gathers the config items, possibly taken from several templates, that
 * together make it up, as a plain Lombok data holder.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.model.template.config.ConfigItem;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Profile {
    //功能名称，功能模板配置界面首列，用于查找相应功能模板
    private String function;
    //可多个模板的部分 合并成 功能
    private List<ConfigItem> configItems;
}

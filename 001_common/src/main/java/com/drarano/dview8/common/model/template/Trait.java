/*
 * Describes one template trait as a serializable Lombok data holder: its name, optional
 * communication method, config items, note, special remarks, and the aggregated front-end profile
 * views, which stay as a raw fastjson JSONArray instead of typed objects.
 */
package com.drarano.dview8.common.model.template;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Trait implements Serializable {
    //特征名称，首列展示
    private String traitName;
    /*(选填)
    通信接口
    type为ssh_send时，method返回的数据为当前特征下各手工配置对应的通信消息名称
    */
    private String method;
    //(选填)
    private List<ConfigItem> configItems;
    /*举例
    type为ssh_send时，traitNote.contents为网管ssh在终端执行的各命令的集合
    */
    private TraitNote traitNote;
    //该特征特殊说明
    private String supplement;
    //(选填)前端视图化模板中config的聚合
    private JSONArray profileViews;
}

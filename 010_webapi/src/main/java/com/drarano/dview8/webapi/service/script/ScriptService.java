package com.drarano.dview8.webapi.service.script;

import com.drarano.dview8.common.dto.script.ScriptDto;
import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

/**
 * Service-level access to scripts: adding one, and listing them one page at a time together with a
 * total count.
 */
public interface ScriptService {

    /**
     *
     * 添加脚本
     *
     * @param script 脚本
     */
    void add(Script script);

    /**
     *
     * 分页查询所有脚本
     *
     * @param pageNo 当前页
     * @param pageSize 每页给出的数量
     * @return script list
     */
    PageOutDto<ScriptDto> queryByPage(Integer pageNo, Integer pageSize);

}

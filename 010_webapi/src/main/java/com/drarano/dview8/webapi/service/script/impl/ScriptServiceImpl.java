/*
 * Serves script requests for the web API. add first checks the current user id, taken from the
 * inherited authority service, against the configured access mode, and only then stores the script
 * through the database service. queryByPage reads one page of scripts and the total count, then
 * turns each non-null script into a ScriptDto inside a PageOutDto.
 */
package com.drarano.dview8.webapi.service.script.impl;

import com.drarano.dview8.common.assembler.script.ScriptDtoAssembler;
import com.drarano.dview8.common.dto.script.ScriptDto;
import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.script.ScriptDBService;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.script.ScriptService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScriptServiceImpl extends AbstractAuthorityService implements ScriptService {

    @Autowired
    private ScriptDBService scriptDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * 添加脚本
     *
     * @param script 脚本
     */
    @Override
    public void add(Script script) {
        // The access check runs before the insert, so the script is stored only if this call
        // returns normally.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        scriptDBService.add(script);
    }

    /**
     * 分页查询所有脚本
     *
     * @param pageNo   当前页
     * @param pageSize 每页给出的数量
     * @return script list
     */
    @Override
    public PageOutDto<ScriptDto> queryByPage(Integer pageNo, Integer pageSize) {
        List<Script> scripts = scriptDBService.queryByPage(pageNo, pageSize);

        // total counts every script regardless of pageNo and pageSize, so it can be larger than
        // the list returned for this page.
        long total = scriptDBService.count();
        PageOutDto<ScriptDto> outDto = new PageOutDto<>();
        outDto.setTotal(total);

        List<ScriptDto> dtos = new ArrayList<>();
        ScriptDtoAssembler assembler = new ScriptDtoAssembler();
        // A null or empty page gives an empty list, never null, and null entries are skipped, so
        // the list can be shorter than the page the database returned.
        if (!Utils.isEmpty(scripts)) {
            for (Script script: scripts) {
                if(script != null){
                    dtos.add(assembler.toDto(script));
                }
            }
        }

        outDto.setList(dtos);

        return outDto;
    }
}

/*
 * Exposes script endpoints under /dview8/api: one creates a script and one returns scripts a page
 * at a time. Creation converts the posted ScriptDto into a Script model with a ScriptDtoAssembler
 * and passes it to ScriptService.add. The paged query checks the binding result first, then asks
 * the service for one page. Both wrap their output with Utils.success.
 */
package com.drarano.dview8.webapi.controller.script;

import com.drarano.dview8.common.assembler.script.ScriptDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.script.ScriptDto;
import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.script.ScriptService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Script", description = "Script Restful API.")
public class ScriptController  {

    /**
     * Logger
     */
    private final static Logger log = LoggerFactory.getLogger(ScriptController.class);

    /**
     * Script service
     */
    @Autowired
    private ScriptService scriptService;
    /**
     * Create script
     *
     * @param scriptDto script DTO
     * @param result    the validates result
     * @return the result
     */
    @PostMapping(value = "/script")
    @ApiOperation(value = "Create script.")
    public Result<Boolean> createScript(
            @RequestBody ScriptDto scriptDto, BindingResult result) throws Exception {
        log.info("Call /script");
        // A new assembler is built for each request and is held only in this local variable.
        ScriptDtoAssembler scriptDtoAssembler = new ScriptDtoAssembler();
        Script script = scriptDtoAssembler.toModel(scriptDto);
        scriptService.add(script);
        // TRUE is returned whenever add returns normally; any exception from the assembler or the
        // service leaves the method instead of becoming a failed Result.
        return Utils.success(Boolean.TRUE);
    }
    /**
     * Query by page.
     *
     * @param pagesInDto the page input
     * @param result     the validates result
     * @return the result
     */
    @ApiOperation(value = "Query scripts with page.")
    @PostMapping(value = "/script/page")
    public Result<PageOutDto<ScriptDto>> queryByPage(@RequestBody PagesInDto<ScriptDto> pagesInDto,
                                                     BindingResult result) throws Exception {
        // On a binding error the first field error's message goes back under INVALID_VALUE, and
        // the service is not called.
        if (result.hasErrors()) {
            log.error(result.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        PageOutDto<ScriptDto> dtos = null;
        // Page number and size are passed to the service unchanged, with no defaults or range
        // checks here.
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        dtos = scriptService.queryByPage(pageNo, pageSize);
        return Utils.success(dtos);
    }
}

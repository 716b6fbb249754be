/*
 * Serves maintenance endpoints for template JSON files. It can verify files at a path, build or
 * delete built-in templates from a path, upload or check a multipart template file, and export
 * saved templates. All work is delegated to TemplateBuild. Every endpoint except export returns a
 * list of strings from that service wrapped by Utils.success. The build and delete endpoints empty
 * the BuildInTemplates cache before calling the service. Export writes its output straight to the
 * servlet response.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.base.cache.BuildInTemplates;
import com.drarano.dview8.webapi.dto.input.template.TemplateInDto;
import com.drarano.dview8.webapi.service.template.TemplateBuild;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Json
 */
@RestController
@RequestMapping("/dview8/api")
@io.swagger.annotations.Api(tags = "Maintenance_Json", description = "Json File Check.")
public class JsonController {
    private static final Logger log = LoggerFactory.getLogger(JsonController.class);
    @Autowired
    private TemplateBuild templateBuild;

    @PostMapping(value = {"/verify"})
    @ApiOperation("Verify json files.")
    public Result<List<String>> verifyJsons(@ApiParam("check|uncheck|path") String path) throws Exception {
        log.info("path:{}", path);
        List<String> result = new ArrayList<>();
        result = templateBuild.verifyJsons(path);
        return Utils.success(result);
    }

    /**
     * Init build-in templates
     *
     * @param path file path|null
     */
    @Deprecated
    @PostMapping(value = {"/build/templates"})
    @ApiOperation("Build default templates.")
    public Result<List<String>> buildDefaultTemplates(@ApiParam("path") String path) throws Exception {
        log.info("path:{}", path);
        // The cache is emptied before the build runs. If buildInTemplate throws, the cache stays
        // empty.
        BuildInTemplates.clearCache();
        List<String> result = new ArrayList<>();
        result = templateBuild.buildInTemplate(path);
        return Utils.success(result);
    }

    /**
     * Delete build-in templates
     *
     * @param path file path, must not be empty
     */
    @PostMapping(value = {"/delete/templates"})
    @ApiOperation("Delete default templates.")
    public Result<List<String>> deleteDefaultTemplates(@ApiParam("path") String path) throws Exception {
        log.info("path:{}", path);
        // The empty-path check runs before the cache is cleared, so a rejected request leaves the
        // cache untouched.
        if (Utils.isEmpty(path)) {
            log.error("Path is empty.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Path is empty.");
        }
        BuildInTemplates.clearCache();
        List<String> result = new ArrayList<>();
        // The service's result list is returned as the response value.
        result = templateBuild.deleteBuildInTemplate(path);
        return Utils.success(result);
    }

    /**
     * Upload templates file.
     *
     * @param file         to be upload
     * @param request      HttpServletRequest
     * @param templateType template type
     */
    @PostMapping(value = {"/upload/templates"})
    @ApiOperation("Upload templates.")
    public Result<List<String>> uploadTemplates(@ApiParam("file") @RequestParam("file") MultipartFile file,
                                                HttpServletRequest request,
                                                @ApiParam("template type") String templateType) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/upload/templates.{}", templateType);
        }
        // Same service call as the built-in upload below, but with the built-in flag fixed to
        // false.
        List<String> rs = templateBuild.uploadTemplates(file, templateType, false);
        return Utils.success(rs);
    }

    /**
     * Upload builtInTemplates file.
     *
     * @param file         to be upload
     * @param request      HttpServletRequest
     * @param templateType template type
     * @param isBuiltin    whether the templates are built-in
     */
    @PostMapping(value = {"/upload/builtinTemplates"})
    @ApiOperation("Upload builtin templates.")
    public Result<List<String>> uploadBuildTemplates(@ApiParam("file") @RequestParam("file") MultipartFile file,
                                                     HttpServletRequest request,
                                                     @ApiParam("template type") String templateType,
                                                     @ApiParam("isBuiltin") Boolean isBuiltin) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/upload/builtinTemplate.{}-{}", templateType, isBuiltin);
        }
        // The caller's isBuiltin is passed through as given. It is null when the request omits the
        // parameter, since it has no binding annotation.
        List<String> rs = templateBuild.uploadTemplates(file, templateType, isBuiltin);
        return Utils.success(rs);
    }

    /**
     * Check templates file and return check results.
     *
     * @param file         to be upload
     * @param request      HttpServletRequest
     * @param templateType template type
     */
    @PostMapping(value = {"/check/templates"})
    @ApiOperation("Check template file.")
    public Result<List<String>> checkTemplateFile(@ApiParam("file") @RequestParam("file") MultipartFile file,
                                                  HttpServletRequest request,
                                                  @ApiParam("template type") String templateType) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/check/templates.{}", templateType);
        }
        // Returns the service's check results for the uploaded file. This controller does not
        // store anything.
        List<String> rs = templateBuild.checkTemplateFile(file, templateType);
        return Utils.success(rs);
    }

    /**
     * Export templates who have been saved in system.
     *
     * @param templateInDto TemplateInDto
     * @param response      HttpServletResponse
     */
    @PostMapping(value = {"/export/templates"})
    @ApiOperation("Export templates.")
    public void exportTemplateFile(@ApiParam("templateInDto") @RequestBody TemplateInDto templateInDto,
                                   HttpServletResponse response) throws Exception {
        log.info("Export templates file from system.");
        // The method returns void. TemplateBuild writes the export directly to the response, so
        // the body is not a Result.
        templateBuild.exportTemplateFile(templateInDto, response);
    }
}

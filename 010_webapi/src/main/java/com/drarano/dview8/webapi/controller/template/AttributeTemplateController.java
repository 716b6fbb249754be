/*
 * REST endpoints for attribute categories and the attribute templates that reference them by
 * attributeCategoryId: create, modify, delete by id list, fuzzy paged search, and listing every
 * category. Create and modify bodies are checked with @Valid. A binding error is turned into an
 * INVALID_VALUE failure Result and the service is never called. Otherwise the DTO fields are
 * copied into a fresh model object, server-side timestamps are added, and the result goes to the
 * matching service. Paged searches make two service calls with the same filter, one for the page
 * rows and one for the total. Request logging is switched on and off by the static
 * LogPrint.urlRequest flag.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.AttributeCategoryDto;
import com.drarano.dview8.common.dto.template.AttributeTemplateDto;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.AttributeCategoryInDto;
import com.drarano.dview8.webapi.dto.input.template.AttributeTemplateInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.template.AttributeTemplateOutDto;
import com.drarano.dview8.webapi.service.template.AttributeCategoryService;
import com.drarano.dview8.webapi.service.template.AttributeTemplateService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Attribute template management.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "Template_Attribute", description = "Attribute Template.")
public class AttributeTemplateController {
  private static final Logger log = LoggerFactory.getLogger(AttributeTemplateController.class);

  /**
   * Categories and templates have separate services; this controller only maps between request
   * DTOs and their model types.
   */
  @Autowired
  private AttributeCategoryService attributeCategoryService;

  @Autowired
  private AttributeTemplateService attributeTemplateService;


  /**
   * Create an attribute category.
   *
   * @param dto {@link AttributeCategoryInDto}
   * @return Result
   * @throws Exception
   */
  @PostMapping(value = "/category/attribute")
  @ApiOperation("Create an attribute category.")
  public Result<AttributeCategory> addAttributeCategory(

      @Valid @ApiParam("Input Parameter.")
      @RequestBody AttributeCategoryInDto dto,
      BindingResult bindingResult
  ) throws Exception {
    // Because BindingResult directly follows the @Valid parameter, Spring records validation
    // failures here instead of throwing. The first field error's message becomes the failure text.
    if (bindingResult.hasErrors()) {
      log.error("Call service /category/attribute failed --{}",
          bindingResult.getFieldError().getDefaultMessage(),
          Utils.getLineInfo());
      return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
          bindingResult.getFieldError().getDefaultMessage());
    }
    AttributeCategory attributeCategory = new AttributeCategory();

    // A client-supplied id is kept as is; an id that Utils.isEmpty rejects gets a random UUID
    // string. The caller can therefore pick the key or let the server generate it.
    if (Utils.isEmpty(dto.getId())) {
      attributeCategory.setId(UUID.randomUUID().toString());
    } else {
      attributeCategory.setId(dto.getId());
    }
    attributeCategory.setName(dto.getName());
    attributeCategory.setAttributes(dto.getAttributes());
    attributeCategory.setDescription(dto.getDescription());
    // isBuiltIn is copied unchanged here, so a null stays null; template creation below defaults
    // it to false instead.
    attributeCategory.setIsBuiltIn(dto.getIsBuiltIn());
    // Both timestamps come from the server clock at request time, so a new category starts with
    // equal create and update times, give or take a millisecond.
    attributeCategory.setCreateTime(new Date());
    attributeCategory.setUpdateTime(new Date());

    // Each endpoint logs its call only while the shared LogPrint.urlRequest flag is on.
    if (LogPrint.urlRequest) {
      log.info("Call service/category/attribute");
    }
    AttributeCategory rs = null;
    // The Result carries whatever object the service returns from create, not the local
    // attributeCategory.
    rs = attributeCategoryService.create(attributeCategory);
    return Utils.success(rs);
  }


  /**
   * Modify an attribute category.
   *
   * @param dto:{@link AttributeCategoryInDto}
   * @return Result<AttributeCategory>
   * @throws Exception This method will throws an Exception.
   */
  @PutMapping(value = "/category/attribute")
  @ApiOperation("modify an attribute category.")
  public Result<AttributeCategory> updateAttributeCategory(
      @Valid @ApiParam("Input Parameter.")
      @RequestBody AttributeCategoryInDto dto,
      BindingResult bindingResult) throws Exception {
    if (bindingResult.hasErrors()) {
      log.error("Call service /category/attribute failed --{}",
          bindingResult.getFieldError().getDefaultMessage(),
          Utils.getLineInfo());
      return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
          bindingResult.getFieldError().getDefaultMessage());
    }
    // The update object is built from scratch and createTime is never set; only updateTime is
    // stamped.
    AttributeCategory attributeCategory = new AttributeCategory();
    attributeCategory.setId(dto.getId());
    attributeCategory.setName(dto.getName());
    attributeCategory.setAttributes(dto.getAttributes());
    attributeCategory.setDescription(dto.getDescription());
    attributeCategory.setIsBuiltIn(dto.getIsBuiltIn());
    attributeCategory.setUpdateTime(new Date());
    if (LogPrint.urlRequest) {
      log.info("Call service/category/attribute");
    }
    attributeCategoryService.modifyById(attributeCategory.getId(), attributeCategory);
    // The response echoes the locally built object rather than a stored copy, so it holds only the
    // request fields plus the new updateTime.
    return Utils.success(attributeCategory);
  }


  /**
   * Delete attribute categorys.
   *
   * @param ids:{@link String}
   * @return Result(state:true,fail)
   * @throws Exception This method will throws an Exception.
   */
  @DeleteMapping(value = "/category/attributes")
  @ApiOperation("delete  attribute categorys.")
  public Result<Void> deleteAttributeCategorys(
      @ApiParam("Input Parameter.")
      @RequestBody List<String> ids) throws Exception {
    if (LogPrint.urlRequest) {
      log.info("Call service/category/attribute");
    }
    // The id list is passed through unchecked. Success with null data is returned once removeByIds
    // completes without throwing.
    attributeCategoryService.removeByIds(ids);
    return Utils.success(null);
  }


  /**
   * Fuzzy Query Paging
   *
   * @param pagesInDto:{@link AttributeCategoryDto}
   * @return Result
   * @throws Exception
   */
  @PostMapping(value = "/query_attribute_categories")
  @ApiOperation("Fuzzy query attribute categories by paging.")
  public Result<PageOutDto<AttributeCategory>> likeByNameAndDesc(
      @ApiParam("Input Parameter.")
      @RequestBody PagesInDto<AttributeCategoryDto> pagesInDto) throws Exception {
    if (LogPrint.urlRequest) {
      log.info("Call service/query_attribute_categories");
    }
    // A missing body is swapped for an empty PagesInDto so the getters below can be called without
    // a null check.
    if (pagesInDto == null) {
      pagesInDto = new PagesInDto<>();
    }
    Integer pageSize = pagesInDto.getPageSize();
    Integer pageIndex = pagesInDto.getPageNo();
    // Without an entity filter no query runs, and the caller gets a success Result whose data is
    // null rather than an empty page.
    if (pagesInDto.getEntity() == null) {
      return Utils.success(null);
    }
    AttributeCategoryDto attributeCategoryDto = pagesInDto.getEntity();
    Map<String, String> sorts = pagesInDto.getSorts();
    PageOutDto<AttributeCategory> rs = new PageOutDto<>();
    List<AttributeCategory> list = null;
    long total = 0;
    // Name, description and isBuiltIn form the filter for the page of rows; pageIndex, pageSize
    // and sorts are forwarded exactly as received.
    list = attributeCategoryService.likeByNameAndDesc(attributeCategoryDto.getName(),
        attributeCategoryDto.getDescription(),
        attributeCategoryDto.getIsBuiltIn(),
        pageIndex, pageSize, sorts);
    // The count uses the same three filters but no paging or sorts, so total covers every match.
    // For example, 23 matches with pageSize 10 give at most 10 rows and a total of 23.
    total = attributeCategoryService.countByNameAndDesc(
        attributeCategoryDto.getName(),
        attributeCategoryDto.getDescription(),
        attributeCategoryDto.getIsBuiltIn());
    rs.setList(list);
    rs.setTotal(total);
    return Utils.success(rs);
  }


  /**
   * queyr all attribute categorys
   *
   * @return Result<List<AttributeCategory>>
   * @throws Exception This method will throws an Exception.
   */
  @GetMapping(value = "/category/attributes")
  @ApiOperation("query all attribute categorys.")
  public Result<List<AttributeCategory>> queryAllAttributeCategorys() throws Exception {
    if (LogPrint.urlRequest) {
      log.info("Call service/category/attributes");
    }
    List<AttributeCategory> rs = null;
    // Lists every category with no filter or paging, in whatever order the service returns.
    rs = attributeCategoryService.queryAll();
    return Utils.success(rs);
  }


  /**
   * Create an attribute template.
   *
   * @param dto {@link AttributeTemplateInDto}
   * @return Result
   * @throws Exception
   */
  @PostMapping(value = "/template/attribute")
  @ApiOperation("Create an attribute template.")
  public Result<AttributeTemplate> addAttributeTemplate(
      @Valid @ApiParam("Input Parameter.")
      @RequestBody AttributeTemplateInDto dto,
      BindingResult bindingResult
  ) throws Exception {
    // Unlike the category endpoints, this log line records only the location, not the validation
    // message; the message still goes back to the caller.
    if (bindingResult.hasErrors()) {
      log.error("Call service /template/attribute failed --{}",
          Utils.getLineInfo());
      return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
          bindingResult.getFieldError().getDefaultMessage());
    }
    AttributeTemplate attributeTemplate = new AttributeTemplate();
    // Same id rule as for categories: keep the client id, or generate a random UUID when it is
    // empty.
    if (Utils.isEmpty(dto.getId())) {
      attributeTemplate.setId(UUID.randomUUID().toString());
    } else {
      attributeTemplate.setId(dto.getId());
    }
    attributeTemplate.setIsOpen(dto.getIsOpen());
    attributeTemplate.setAttributeCategoryId(dto.getAttributeCategoryId());
    // vendorTemId and attributeCategoryId are copied as given; the controller does not check that
    // they refer to existing records.
    attributeTemplate.setVendorTemId(dto.getVendorTemId());
    attributeTemplate.setName(dto.getName());
    attributeTemplate.setAttributes(dto.getAttributes());
    // A null isBuiltIn is stored as false, so new templates default to not built in.
    attributeTemplate.setIsBuiltIn(dto.getIsBuiltIn() == null ? false : dto.getIsBuiltIn());
    attributeTemplate.setDescription(dto.getDescription());
    attributeTemplate.setCreateTime(new Date());
    attributeTemplate.setUpdateTime(new Date());

    if (LogPrint.urlRequest) {
      log.info("Call service/category/attribute");
    }
    AttributeTemplate rs = null;
    rs = attributeTemplateService.create(attributeTemplate);
    return Utils.success(rs);
  }


  /**
   * Modify an attribute template.
   *
   * @param dto {@link AttributeTemplateInDto}
   * @return Result of {@link AttributeTemplate}
   * @throws Exception This method will throws an Exception.
   */
  @PutMapping(value = "/template/attribute")
  @ApiOperation("modify an attribute template.")
  public Result<AttributeTemplate> updateAttributeTemplate(
      @Valid @ApiParam("Input Parameter.")
      @RequestBody AttributeTemplateInDto dto,
      BindingResult bindingResult)
      throws Exception {
    if (bindingResult.hasErrors()) {
      log.error("Call service /template/attribute failed --{}",
          Utils.getLineInfo());
      return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
          bindingResult.getFieldError().getDefaultMessage());
    }
    // As with categories, createTime is left unset and the object is rebuilt entirely from the
    // request.
    AttributeTemplate attributeTemplate = new AttributeTemplate();
    attributeTemplate.setId(dto.getId());
    attributeTemplate.setIsOpen(dto.getIsOpen());
    attributeTemplate.setAttributeCategoryId(dto.getAttributeCategoryId());
    attributeTemplate.setVendorTemId(dto.getVendorTemId());
    attributeTemplate.setName(dto.getName());
    attributeTemplate.setIsBuiltIn(dto.getIsBuiltIn());
    attributeTemplate.setAttributes(dto.getAttributes());
    attributeTemplate.setDescription(dto.getDescription());
    // This assignment overrides the one a few lines above, so a null isBuiltIn is also stored as
    // false on update.
    attributeTemplate.setIsBuiltIn(dto.getIsBuiltIn() == null ? false : dto.getIsBuiltIn());
    attributeTemplate.setUpdateTime(new Date());
    if (LogPrint.urlRequest) {
      log.info("Call service/template/attribute");
    }
    attributeTemplateService.modifyById(attributeTemplate.getId(), attributeTemplate);
    // The response returns the object built in this method, not one re-read from the service.
    return Utils.success(attributeTemplate);
  }


  /**
   * Delete attribute templates.
   *
   * @param ids:{@link String}
   * @return Result(state:true,fail)
   * @throws Exception This method will throws an Exception.
   */
  @DeleteMapping(value = "/template/attributes")
  @ApiOperation("delete  attribute templates.")
  public Result<Void> deleteAttributeTemplates(
      @ApiParam("Input Parameter.")
      @RequestBody List<String> ids) throws Exception {
    if (LogPrint.urlRequest) {
      log.info("Call service/template/attributes");
    }
    // Template ids are handed to the service as a list; a null result is returned on success.
    attributeTemplateService.removeByIds(ids);
    return Utils.success(null);
  }


  /**
   * Fuzzy Query Paging
   *
   * @param pagesInDto:{@link AttributeTemplateDto}
   * @return Result
   * @throws Exception
   */
  @PostMapping(value = "/query_attribute_templates")
  @ApiOperation("Fuzzy query attribute templates by paging.")
  public Result<PageOutDto<AttributeTemplateOutDto>> queryByCategoryIdAndVendorIdAndName(
      @ApiParam("Input Parameter.")
      @RequestBody PagesInDto<AttributeTemplateDto> pagesInDto)
      throws Exception {
    if (LogPrint.urlRequest) {
      log.info("Call service/query_attribute_templates");
    }
    // A null body becomes an empty PagesInDto; a missing entity then returns a success Result with
    // null data before any query runs.
    if (pagesInDto == null) {
      pagesInDto = new PagesInDto<>();
    }
    Integer pageSize = pagesInDto.getPageSize();
    Integer pageIndex = pagesInDto.getPageNo();
    if (pagesInDto.getEntity() == null) {
      return Utils.success(null);
    }
    AttributeTemplateDto attributeTemplateDto = pagesInDto.getEntity();
    Map<String, String> sorts = pagesInDto.getSorts();
    PageOutDto<AttributeTemplateOutDto> rs = new PageOutDto<>();
    List<AttributeTemplateOutDto> list = null;
    long total = 0;
    // The page query filters on category id, vendor template id, name, isBuiltIn and description,
    // and passes paging and sort settings straight through.
    list = attributeTemplateService.queryByCategoryIdAndVendorIdAndName(
        attributeTemplateDto.getAttributeCategoryId(),
        attributeTemplateDto.getVendorTemId(),
        attributeTemplateDto.getName(),
        attributeTemplateDto.getIsBuiltIn(),
        attributeTemplateDto.getDescription(),
        pageIndex,
        pageSize,
        sorts
    );
    // The count takes the filter values without paging or sorts, and its total is reported
    // alongside the page rows. Note that name and vendorTemId appear here in a different argument
    // order than in the list call above.
    total = attributeTemplateService.countByCategoryIdAndVendorIdAndName(
        attributeTemplateDto.getAttributeCategoryId(),
        attributeTemplateDto.getName(),
        attributeTemplateDto.getVendorTemId(),
        attributeTemplateDto.getIsBuiltIn(),
        attributeTemplateDto.getDescription());
    rs.setList(list);
    rs.setTotal(total);
    return Utils.success(rs);
  }


}

package com.drarano.dview8.webapi.service.template;

import com.drarano.dview8.webapi.dto.input.template.TemplateInDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * The interface Template build.
 */
public interface TemplateBuild {
	/**
	 * Build in template list.
	 *
	 * @param orgId the org id
	 * @return the list
	 */
	List<String> buildInTemplate(String orgId);
	
	/**
	 * Delete build in template list.
	 *
	 * @param orgId the org id
	 * @return the list
	 * @throws Exception the exception
	 */
	List<String> deleteBuildInTemplate(String orgId) throws Exception;
	
	/**
	 * Export template file.
	 *
	 * @param templateInDto the template in dto
	 * @param response      the response
	 * @throws Exception the exception
	 */
	void exportTemplateFile(TemplateInDto templateInDto, HttpServletResponse response) throws Exception;
	
	/**
	 * Upload templates list.
	 *
	 * @param file     the file
	 * @param orgId    the org id
	 * @param overlay  the overlay
	 * @return the list
	 * @throws Exception the exception
	 */
	List<String> uploadTemplates(MultipartFile file,String orgId,boolean overlay) throws Exception;
	
	/**
	 * Upload built in templates list.
	 *
	 * @param file     the file
	 * @param orgId   the org id
	 * @param overlay the overlay
	 * @return the list
	 * @throws Exception the exception
	 */
	List<String> uploadBuiltinTemplates(List<MultipartFile> file,String orgId,boolean overlay) throws Exception;

	/**
	 * Verify jsons list.
	 *
	 * @param content the content
	 * @return the list
	 */
	List<String> verifyJsons(String content);

	/**
	 * Build trap syslog monitor template.
	 */
	void buildTrapSyslogMonitorTemplate();

	/**
	 * Check template file list.
	 *
	 * @param file     the file
	 * @param name     the name
	 * @return the list
	 * @throws Exception the exception
	 */
	List<String> checkTemplateFile(MultipartFile file, String name) throws Exception;
}

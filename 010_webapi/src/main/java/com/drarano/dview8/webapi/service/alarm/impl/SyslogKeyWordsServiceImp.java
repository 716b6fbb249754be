/*
 * Serves listing, creation, update and removal of syslog keyword groups, each made of a unique
 * description and a list of words, stored through SysLogKeyWordsPersistence. The write methods run
 * the visitor access check first and reject bad input with a localized ServiceException; the paged
 * listing does not run that check. Before saving, the word list is also flattened into wordsStr,
 * one string joined with the Ω character, which update rebuilds only when the words change.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;
import com.drarano.dview8.webapi.dto.input.alarm.KeyWordInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.SyslogKeyWordsService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SyslogKeyWordsServiceImp extends AbstractAuthorityService implements SyslogKeyWordsService
{
	private static final Logger log = LoggerFactory.getLogger(SyslogKeyWordsServiceImp.class);
	
	@Autowired
	private SysLogKeyWordsPersistence sysLogKeyWordsPersistence;
	
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	@Override
	public PageOutDto<SyslogKeyWords> listKeyWordsByPage(PagesInDto<KeyWordInDto> input)
	{
		Locale locale = LocaleContextHolder.getLocale();
		// A missing entity is an error, unlike missing paging fields, because its filters are read
		// without further checks below.
		if (input == null || input.getEntity() == null)
		{
			log.error("listKeyWordsByPage by page ,input is null.{}", input);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		
		Integer pageNo = input.getPageNo();
		Integer pageSize = input.getPageSize();
		KeyWordInDto keyWords = input.getEntity();
		
		// Defaults apply when the client omits them: page 1, 10 rows, and newest updateTime first.
		if (pageNo == null)
		{
			pageNo = 1;
		}
		
		if (pageSize == null)
		{
			pageSize = 10;
		}
		
		LinkedMap<String, String> sorts = input.getSorts();
		// The default sort is used only when the sort map is empty; any client sort replaces it
		// entirely.
		if (Utils.isEmpty(sorts))
		{
			sorts = new LinkedMap<String, String>();
			sorts.put("updateTime", "DESC");
		}
		
		List<SyslogKeyWords> syslogKeyWords = sysLogKeyWordsPersistence.listKeyWordsByPage(keyWords.getDescription(),
				keyWords.getWords(), keyWords.getStartTime(), keyWords.getEndTime(), pageNo, pageSize, sorts);
		PageOutDto<SyslogKeyWords> rs = new PageOutDto<>();
		rs.setList(syslogKeyWords);
		// The total comes from a separate count with the same four filters, so it covers all
		// matching rows, not just this page.
		rs.setTotal(sysLogKeyWordsPersistence.countKeyWord(keyWords.getDescription(), keyWords.getWords(),
				keyWords.getStartTime(), keyWords.getEndTime()));
		return rs;
	}
	
	@Override
	public void updateKeyWords(SyslogKeyWords syslogKeyWords)
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		Locale locale = LocaleContextHolder.getLocale();
		// Only the id is required. When description or words are empty, that field is neither
		// checked nor rebuilt here.
		if (syslogKeyWords == null || Utils.isEmpty(syslogKeyWords.getId()))
		{
			log.error("Failed update Key Words ,because id is invalid");
			String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		// 判断名字是否重复
		SyslogKeyWords syslogKeyWordsDB = sysLogKeyWordsPersistence.queryKeyWordsById(syslogKeyWords.getId(),
				new String[0]);
		// Uniqueness is checked only when the description changes, so keeping a record's own
		// description is not counted as a repeat.
		if (!Utils.isEmpty(syslogKeyWords.getDescription())
				&& !syslogKeyWords.getDescription().equals(syslogKeyWordsDB.getDescription()))
		{
			if (sysLogKeyWordsPersistence.conutKeyWordByDes(syslogKeyWords.getDescription()) > 0)
			{
				log.error("addKeyWords,error ,key repeat.{}", syslogKeyWords);
				String message = messageSource.getMessage("common.data.repeat", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.repeat", null);
			}
		}
		if (!Utils.isEmpty(syslogKeyWords.getWords()))
		{
			// Unchanged words, meaning the same elements in the same order, keep the stored
			// wordsStr; otherwise it is rebuilt from the list.
			if (ListUtils.isEqualList(syslogKeyWordsDB.getWords(), syslogKeyWords.getWords()))
			{
				syslogKeyWords.setWordsStr(syslogKeyWordsDB.getWordsStr());
			}
			else
			{
				// Example: [disk, full] prints as "[disk, full]", loses its brackets, and each
				// comma becomes Ω, giving "diskΩ full"; the space after each comma stays.
				syslogKeyWords.setWordsStr(syslogKeyWords.getWords().toString().replace("[", "").replace("]", "")
						.replace(",", "\u03a9"));
			}
		}
		// updateTime is stored as epoch milliseconds.
		syslogKeyWords.setUpdateTime(new Date().getTime());
		sysLogKeyWordsPersistence.updateKeyWords(syslogKeyWords);
	}
	
	@Override
	public void addKeyWords(SyslogKeyWords syslogKeyWords)
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		Locale locale = LocaleContextHolder.getLocale();
		// Both description and words are required on create, unlike update.
		if (syslogKeyWords == null || Utils.isEmpty(syslogKeyWords.getDescription())
				|| Utils.isEmpty(syslogKeyWords.getWords()))
		{
			log.error("addKeyWords error,input is null{}", syslogKeyWords);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		// 判断名字是否重复
		if (sysLogKeyWordsPersistence.conutKeyWordByDes(syslogKeyWords.getDescription()) > 0)
		{
			log.error("addKeyWords,error ,key repeat.{}", syslogKeyWords);
			String message = messageSource.getMessage("common.data.repeat", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.repeat", null);
		}
		// Create and update times come from two separate Date calls, so they can differ by a
		// millisecond.
		syslogKeyWords.setUpdateTime(new Date().getTime());
		syslogKeyWords.setCreateTime(new Date().getTime());
		// Uses the same flattening as update, e.g. [a, b] becomes "aΩ b".
		syslogKeyWords.setWordsStr(syslogKeyWords.getWords().toString().replace("[", "").replace("]", "")
				.replace(",", "\u03a9"));
		// Any id sent by the client is replaced by a fresh UUID.
		syslogKeyWords.setId(Utils.getUUID());
		sysLogKeyWordsPersistence.addKeyWords(syslogKeyWords);
	}
	
	@Override
	public void removeKeyWords(List<String> ids)
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		Locale locale = LocaleContextHolder.getLocale();
		// An empty id list is rejected with an error before the persistence call.
		if (Utils.isEmpty(ids))
		{
			log.error("Failed remove Key Words ,because id is invalid");
			String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		sysLogKeyWordsPersistence.removeKeyWords(ids);
	}
}

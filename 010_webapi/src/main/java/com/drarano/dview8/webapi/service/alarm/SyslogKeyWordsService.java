/*
 * Declares paged search, update, add and bulk removal of syslog keywords; the write methods return
 * nothing and declare no checked exceptions.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.webapi.dto.input.alarm.KeyWordInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;

public interface SyslogKeyWordsService {

    PageOutDto<SyslogKeyWords> listKeyWordsByPage(PagesInDto<KeyWordInDto> keyWordInDtoPagesInDto);

    void updateKeyWords(SyslogKeyWords syslogKeyWords);

    void addKeyWords(SyslogKeyWords syslogKeyWords);

    void removeKeyWords(List<String> ids);
}

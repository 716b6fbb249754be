/*
 * Declares upkeep of trap OID definitions: single and list forms of add, modify and remove, lookup
 * by ID or by OID string, paged search, and generation from a template item with a check
 * beforehand.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.webapi.dto.input.alarm.TrapOidInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

public interface TrapOIDService {
    List<TrapOIDDto> addTrapOIDs(List<TrapOIDDto> trapOIDs);

    TrapOIDDto addTrapOID(TrapOIDDto trapOID);

    Boolean removeTrapOIDs(List<String> ids);

    Boolean removeTrapOID(String trapOIDId);

    List<TrapOIDDto> modifyTrapOIDs(List<TrapOIDDto> trapOIDs);

    TrapOIDDto modifyTrapOID(TrapOIDDto trapOID);

    TrapOIDDto queryTrapOID(String trapOIDId);

    /**
     * Returns a list, because one OID string can match several definitions.
     */
    List<TrapOIDDto> queryTrapOIDByOid(String oid);

    PageOutDto<TrapOIDDto> queryTrapOIDByPage(PagesInDto<TrapOidInDto> inDto);

    /**
     * Builds definitions from a TrapOIDItemDTO; the check method below takes the same input and
     * returns its findings as a map.
     */
    List<TrapOIDDto> addTrapOIDsReversely(TrapOIDItemDTO inDto) throws Exception;

    /**
     * 从模板逆向生成TrapOID前的不支持项检查
     */
    Map<String, Object> addTrapOIDsReverselyCheck(TrapOIDItemDTO inDto) throws Exception;
}

/*
 * Manages trap OID records. Writes go through TrapOIDDBService, and the assembler from
 * AssemblerUtils converts between TrapOIDDto and the TrapOID model. Each write first passes the
 * user id and access mode to Utils.checkVisitorCanAccess; the query methods skip that call.
 * Uniqueness of the OID string is enforced here: before inserting or updating, queryByOid is run,
 * and a match raises ServiceException with a localized message. The reverse-resolution path
 * validates a TrapOIDItemDTO with checkAddReversely and then checkParam. It then upserts a "Trap
 * OID" row and one "Binding Variable OID" row per binding, while the companion check method only
 * reports which OIDs are already stored.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.template.BindingValue;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.webapi.dto.input.alarm.TrapOidInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.TrapOIDService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose four collaborators are field-injected. Error texts are looked up
 * through MessageSource using the locale LocaleContextHolder holds for the current thread.
 */
@Service
public class TrapOIDServiceImpl extends AbstractAuthorityService implements TrapOIDService {
    private static final Logger log = LoggerFactory.getLogger(TrapOIDServiceImpl.class);
    /**
     * Every read and write of trap OID rows in this class goes through this service, including the
     * duplicate lookups made before writes.
     */
    @Autowired
    private TrapOIDDBService trapOIDDBService;

    /**
     * Used only by checkParam, to validate the format of trap and binding-variable OIDs.
     */
    @Autowired
    private TemplateUtils templateUtils;

    @Autowired
    private MessageSource messageSource;

    /**
     * Supplies the access mode that each write method passes to the visitor check along with the
     * user id.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
    * Add TrapsOID
    */
    @Override
    public List<TrapOIDDto> addTrapOIDs(List<TrapOIDDto> inputs) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<TrapOID> trapOIDs = new ArrayList<>();
        for (TrapOIDDto trapOIDDto : inputs) {
            // A blank or null id is replaced by a fresh UUID. If getUUID throws, the stack trace
            // is printed and the DTO keeps its blank id.
            if (trapOIDDto.getId() == null || Utils.isEmpty(trapOIDDto.getId())) {
                try {
                    trapOIDDto.setId(Utils.getUUID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The two timestamps come from separate Date calls, so they can differ by a
            // millisecond.
            trapOIDDto.setCreateTimestamp(new Date().getTime());
            trapOIDDto.setUpdateTimestamp(new Date().getTime());
            // Every item is checked against stored rows before anything is written, so a clash on
            // any item throws before createBatchTrapOID runs.
            List<TrapOID> trapOIDList = trapOIDDBService.queryByOid(trapOIDDto.getOid());
            if (Utils.isEmpty(trapOIDList)) {
                trapOIDs.add(AssemblerUtils.getTrapOIDDtoAssembler().toModel(trapOIDDto));
            } else {
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
            }
        }
        // Single batch insert of all models built in the loop above.
        trapOIDDBService.createBatchTrapOID(trapOIDs);
        List<TrapOIDDto> outDto = new ArrayList<>();
        // The response is rebuilt from the models rather than returning the inputs, so it carries
        // only what toModel and toDto map.
        for (TrapOID trapOID : trapOIDs) {
            outDto.add(AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID));
        }
        return outDto;
    }

    /**
    * Add TrapOID
    */
    @Override
    public TrapOIDDto addTrapOID(TrapOIDDto input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        input.setCreateTimestamp(new Date().getTime());
        input.setUpdateTimestamp(new Date().getTime());
        // Same id rule as the batch add: a blank or null id gets a UUID, and a failure from
        // getUUID leaves it blank.
        if (input.getId() == null || Utils.isEmpty(input.getId())) {
            try {
                input.setId(Utils.getUUID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A blank type defaults to "Trap OID", the same type string that reverse resolution writes
        // for trap rows.
        if (Utils.isEmpty(input.getType())) {
            input.setType("Trap OID");
        }
        TrapOID trapOID = null;
        // The DTO is converted and inserted only when no stored row has this OID; otherwise the
        // error is logged and thrown.
        List<TrapOID> trapOIDList = trapOIDDBService.queryByOid(input.getOid());
        if (Utils.isEmpty(trapOIDList)) {
            trapOID = AssemblerUtils.getTrapOIDDtoAssembler().toModel(input);
            trapOIDDBService.createTrapOID(trapOID);
            return AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID);
        } else {
            log.error("TrapOid exists--{}.", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
        }
    }

    /**
    * Delete TrapsOID
    */
    @Override
    public Boolean removeTrapOIDs(List<String> inputs) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // The ids go straight to the batch delete with no existence check. The method returns true
        // whenever that call does not throw.
        trapOIDDBService.removeBatchTrapOIDById(inputs);
        return true;
    }

    /**
    * Delete TrapOID
    */
    @Override
    public Boolean removeTrapOID(String input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        trapOIDDBService.removeTrapOIDById(input);
        return true;
    }

    /**
     * Update TrapsOID
     */
    @Override
    public List<TrapOIDDto> modifyTrapOIDs(List<TrapOIDDto> inputs) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<TrapOID> trapOIDs = new ArrayList<>();
        for (TrapOIDDto trapOIDDto : inputs) {
            // Example: input id A with a given OID. Stored rows [A] pass, [B] fail because the id
            // differs, and [A, B] fail because there is more than one row.
            List<TrapOID> trapOIDList = trapOIDDBService.queryByOid(trapOIDDto.getOid());
            // An update is rejected when a stored row other than the one updated already holds this
            // OID. No match, or only the updated row itself, passes.
            if (!Utils.isEmpty(trapOIDList) && (trapOIDList.size() > 1 || !trapOIDList.get(0).getId().equals(trapOIDDto.getId()))) {
                log.error("TrapOid exists----{}.", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
            }
            trapOIDs.add(AssemblerUtils.getTrapOIDDtoAssembler().toModel(trapOIDDto));
        }
        // Runs only after every item has passed the duplicate rule, so one clash stops the whole
        // batch from being written.
        trapOIDDBService.modifyBatchTrapOID(trapOIDs);
        // The caller's DTOs are returned as given; no timestamps or ids are set on them here.
        return inputs;
    }

    /**
    * Update TrapOID
    */
    @Override
    public TrapOIDDto modifyTrapOID(TrapOIDDto input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<TrapOID> trapOIDList = trapOIDDBService.queryByOid(input.getOid());
        TrapOID trapOID = null;
        // Same rule as the batch update: only the updated row itself may already hold this OID.
        if (!Utils.isEmpty(trapOIDList) && (trapOIDList.size() > 1 || !trapOIDList.get(0).getId().equals(input.getId()))) {
            log.error("TrapOid exists--{}.", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
        } else {
            // The input DTO itself is returned, not a re-read of the stored row.
            trapOID = AssemblerUtils.getTrapOIDDtoAssembler().toModel(input);
            trapOIDDBService.modifyTrapOID(trapOID);
            return input;
        }
    }

    /**
    * Query TrapOID
    */
    @Override
    public TrapOIDDto queryTrapOID(String id) {
        // No access check is made for reads; the row is converted exactly as the DB service
        // returns it.
        TrapOID trapOID = trapOIDDBService.queryTrapOIDById(id);
        return AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID);
    }

    /**
    * Find TrapsOID based on the OID number match
    */
    @Override
    public List<TrapOIDDto> queryTrapOIDByOid(String oid) {
        List<TrapOIDDto> outDto = new ArrayList<>();
        // Uses likeByOid, not the queryByOid lookup that the write methods use for duplicate
        // checks.
        List<TrapOID> trapOIDs = trapOIDDBService.likeByOid(oid);
        for (TrapOID trapOID : trapOIDs) {
            outDto.add(AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID));
        }
        return outDto;
    }

    /**
    * Fuzzy query TrapsOID page
    */
    @Override
    public PageOutDto<TrapOIDDto> queryTrapOIDByPage(PagesInDto<TrapOidInDto> input) {
        PageOutDto<TrapOIDDto> page = new PageOutDto<>();
        TrapOidInDto trapOidInDto = input.getEntity();
        // A missing entity is replaced by an empty one, so the oid, type and description filters
        // all come from a blank object.
        if (trapOidInDto == null) {
            trapOidInDto = new TrapOidInDto();
        }
        String oid = trapOidInDto.getOid();
        String type = trapOidInDto.getType();
        String description = trapOidInDto.getDescription();
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        List<TrapOIDDto> outDtos = new ArrayList<>();
        List<TrapOID> trapOIDs = trapOIDDBService.queryTrapOIDByPage(oid, type, description, pageNo, pageSize, input.getSorts());
        for (TrapOID trapOID : trapOIDs) {
            TrapOIDDto trapOIDDto = AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID);
            // For rows whose type equals "Binding Variable OID" ignoring case and whose binding
            // list is empty, the DTO gets an empty list in place of whatever the assembler
            // produced.
            if (trapOID != null && !Utils.isEmpty(trapOID.getType()) && ("Binding Variable OID".equalsIgnoreCase(trapOID.getType())) && Utils.isEmpty(trapOID.getBindingVariables())) {
                trapOIDDto.setBindingVariables(Lists.newArrayList());
            }
            outDtos.add(trapOIDDto);
        }
        page.setList(outDtos);
        // The total uses the same three filters without paging, so it counts all matches rather
        // than just this page.
        page.setTotal(trapOIDDBService.countTrapOIDByPage(oid, type, description));
        return page;
    }

    /**
    * @Description: add trap oid by automatic reverse resolution
    * @throws ServiceException
    */
    @Override
    public List<TrapOIDDto> addTrapOIDsReversely(TrapOIDItemDTO input) throws Exception {
        // Order matters: the access check runs first, then checkAddReversely (required fields),
        // then checkParam (OID format), and only then do any writes happen.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkAddReversely(input);
        List<TrapOIDDto> result = new ArrayList<>();
        String trapOidString = input.getTrapOid();
        String oidDescription = input.getOidDescription();
        List<BindingVariable> trapBindingVariables = input.getTrapBindingVariables();
        checkParam(trapOidString, trapBindingVariables);
        if (!Utils.isEmpty(oidDescription)) {
            //When oidDescription is empty, not handle input trapOid.
            TrapOIDDto dto = addReversely(trapOidString, oidDescription);
            result.add(dto);
        }
        if (Utils.isEmpty(trapBindingVariables)) {
            return result;
        }
        // Each binding is upserted on its own, so the result can hold empty TrapOIDDto entries for
        // skipped bindings. If a later binding throws, the earlier writes from this call have
        // already been issued.
        for (BindingVariable binding : trapBindingVariables) {
            TrapOIDDto bindingdto = addReversely(binding);
            result.add(bindingdto);
        }
        return result;
    }

    /**
     * Validation rules: the input must not be null, and a description needs a trap OID, though a
     * trap OID without a description is allowed. Every binding must have an OID, and a value with
     * a description must also have a val. Example: a binding value with description "up" and an
     * empty val throws trap.bindingVariable.value.empty.
     */
    private void checkAddReversely(TrapOIDItemDTO input) {
        Locale locale = LocaleContextHolder.getLocale();
        if (null == input) {
            log.error("Input is empty.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (!Utils.isEmpty(input.getOidDescription()) && Utils.isEmpty(input.getTrapOid())) {
            log.error("TrapOid is empty.");
            String message = messageSource.getMessage("trap.oid.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "trap.oid.empty", null);
        }
        if (Utils.isEmpty(input.getTrapBindingVariables())) {
            return;
        }
        for (BindingVariable variable : input.getTrapBindingVariables()) {
            String oid = variable.getBindingVariable();
            List<BindingValue> values = variable.getBindingValues();
            if (Utils.isEmpty(oid)) {
                log.error("TrapBindingVariable oid is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("trap.bindingVariable.oid.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "trap.bindingVariable.oid.empty", null);
            }
            // Bindings with no values are allowed here; addReversely decides later whether they
            // are written.
            if (Utils.isEmpty(values)) {
                continue;
            }
            for (BindingValue value : values) {
                if (!Utils.isEmpty(value.getDescription()) && Utils.isEmpty(value.getVal())) {
                    log.error("TrapBindingVariable value is empty.{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("trap.bindingVariable.value.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "trap.bindingVariable.value.empty", null);
                }
            }
        }
    }

    private void checkParam(String trapOid, List<BindingVariable> trapBindingVariables) {
        Locale locale = LocaleContextHolder.getLocale();
        // The trap OID is format-checked only when present. Binding OIDs are always checked, since
        // checkAddReversely has already rejected empty ones.
        if (!Utils.isEmpty(trapOid) && !templateUtils.checkOid(trapOid)) {
            log.error("TrapOid format error-{}", trapOid);
            // The placeholder fills the localized message and is also passed to the exception as a
            // list.
            String[] placeholders = { "TrapOid" };
            String message = messageSource.getMessage("common.format.error", placeholders, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeholders));
        }
        if (Utils.isEmpty(trapBindingVariables)) {
            return;
        }
        for (BindingVariable bindingVariable : trapBindingVariables) {
            if (!templateUtils.checkOid(bindingVariable.getBindingVariable())) {
                log.error("BindingOid format error-{}", bindingVariable.getBindingVariable());
                String[] placeholders = { "BindingOid" };
                String message = messageSource.getMessage("common.format.error", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeholders));
            }
        }
    }

    /**
     * Upsert keyed on the OID string. With no stored row, a new row is created with a UUID and one
     * Date used for both times. With exactly one row, its description is overwritten, its type is
     * forced to "Trap OID" and its update time is refreshed. With two or more rows,
     * common.data.duplicated is thrown.
     */
    private TrapOIDDto addReversely(String trapOidString, String oidDescription) {
        Locale locale = LocaleContextHolder.getLocale();
        TrapOID trapOID = null;
        List<TrapOID> trapOids = trapOIDDBService.queryByOid(trapOidString);
        if (Utils.isEmpty(trapOids)) {
            trapOID = new TrapOID();
            trapOID.setId(Utils.getUUID());
            trapOID.setOid(trapOidString);
            trapOID.setDescription(oidDescription);
            trapOID.setType("Trap OID");
            Date date = new Date();
            trapOID.setCreateTime(date);
            trapOID.setUpdateTime(date);
            trapOIDDBService.createTrapOID(trapOID);
        } else if (trapOids.size() != 1) {
            log.error("DB data duplication error. TrapOid-{}", trapOidString);
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        } else {
            trapOID = trapOids.get(0);
            trapOID.setDescription(oidDescription);
            trapOID.setType("Trap OID");
            trapOID.setUpdateTime(new Date());
            trapOIDDBService.modifyTrapOID(trapOID);
        }
        return AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID);
    }

    /**
     * Upsert for one binding variable. A new row is created only when both a description and
     * values are given; otherwise an empty DTO is returned and nothing is written.
     */
    private TrapOIDDto addReversely(BindingVariable binding) {
        Locale locale = LocaleContextHolder.getLocale();
        TrapOID trapOID = null;
        String oid = binding.getBindingVariable();
        String description = binding.getDescription();
        List<BindingValue> bindingValues = binding.getBindingValues();
        List<TrapOID> trapOids = trapOIDDBService.queryByOid(oid);
        if (Utils.isEmpty(trapOids)) {
            if (!Utils.isEmpty(description) && !Utils.isEmpty(bindingValues)) {
                trapOID = new TrapOID();
                trapOID.setId(Utils.getUUID());
                trapOID.setOid(oid);
                trapOID.setDescription(description);
                trapOID.setType("Binding Variable OID");
                List<TrapBindingVariable> bindingVariables = new ArrayList<>();
                for (BindingValue bindingValue : bindingValues) {
                    TrapBindingVariable item = new TrapBindingVariable();
                    item.setValue(bindingValue.getVal());
                    item.setValueDescription(bindingValue.getDescription());
                    bindingVariables.add(item);
                }
                trapOID.setBindingVariables(bindingVariables);
                Date date = new Date();
                trapOID.setCreateTime(date);
                trapOID.setUpdateTime(date);
                trapOIDDBService.createTrapOID(trapOID);
            } else {
                // Placeholder result; the caller still adds it to its list.
                return new TrapOIDDto();
            }
        } else if (trapOids.size() != 1) {
            log.error("DB data duplication error. BindingOid--{}", oid);
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        } else {
            // With one stored row and neither a description nor values, nothing changes and an
            // empty DTO is returned.
            if (Utils.isEmpty(description) && Utils.isEmpty(bindingValues)) {
                return new TrapOIDDto();
            }
            trapOID = trapOids.get(0);
            // A blank description keeps the stored one, but the type is always forced to "Binding
            // Variable OID".
            if (!Utils.isEmpty(description)) {
                trapOID.setDescription(description);
            }
            trapOID.setType("Binding Variable OID");
            // Given values replace the model's whole list rather than merging with it. Example:
            // stored values [1 "up", 2 "down"] plus input [3 "testing"] leave only [3 "testing"].
            if (!Utils.isEmpty(bindingValues)) {
                List<TrapBindingVariable> bindingVariables = new ArrayList<>();
                for (BindingValue bindingValue : bindingValues) {
                    TrapBindingVariable item = new TrapBindingVariable();
                    item.setValue(bindingValue.getVal());
                    item.setValueDescription(bindingValue.getDescription());
                    bindingVariables.add(item);
                }
                trapOID.setBindingVariables(bindingVariables);
            }
            trapOID.setUpdateTime(new Date());
            trapOIDDBService.modifyTrapOID(trapOID);
        }
        return AssemblerUtils.getTrapOIDDtoAssembler().toDto(trapOID);
    }

    /**
    * @Description: check whether trap oid exists in database by automatic reverse resolution
    * @throws ServiceException
    */
    @Override
    public Map<String, Object> addTrapOIDsReverselyCheck(TrapOIDItemDTO input) throws Exception {
        // Runs the same validation as addTrapOIDsReversely but writes nothing. It gathers the trap
        // OID, when present, and every binding OID into one list for a single queryInOids lookup.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkAddReversely(input);
        Map<String, Object> result = new HashMap<>();
        List<String> oids = new ArrayList<>();
        List<String> inOids = new ArrayList<>();
        String trapOidString = input.getTrapOid();
        List<BindingVariable> trapBindingVariables = input.getTrapBindingVariables();
        checkParam(trapOidString, trapBindingVariables);
        if (!Utils.isEmpty(trapOidString)) {
            inOids.add(trapOidString);
        }
        if (!Utils.isEmpty(trapBindingVariables)) {
            for (BindingVariable binding : trapBindingVariables) {
                inOids.add(binding.getBindingVariable());
            }
        }
        List<TrapOID> trapOIDs = trapOIDDBService.queryInOids(inOids);
        if (!Utils.isEmpty(trapOIDs)) {
            for (TrapOID trapOID : trapOIDs) {
                oids.add(trapOID.getOid());
            }
        }
        // Example: a trap OID and two bindings, with one binding OID already stored, give
        // isDuplicated true, duplicatedNum 1 and oids holding that one OID. The count is the
        // number of rows returned by the query.
        result.put("isDuplicated", (oids.size() > 0));
        result.put("duplicatedNum", oids.size());
        result.put("oids", oids);
        return result;
    }
}

/*
 * Records audit entries for the MIB controllers: module deletion, trap OID create, modify and
 * delete, syslog keyword create, modify and delete, MIB upload and compile, and reverse-added trap
 * OIDs. Deletions take two steps. Before the controller runs, mibDeleteApiLog reads each target's
 * name while it still exists, builds a UserLog and parks it in DeviceControllerLogAspect.logMap
 * under the id. After a normal return with an OK result, mibAPILog writes those parked entries and
 * removes them from the map. Other actions are logged only in mibAPILog, from the arguments or the
 * returned Result.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.mib.MibModule;
import com.drarano.dview8.common.model.mib.MibUploadInfo;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.repository.mibbrowser.MibModulePersistence;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.output.maintenance.MibLoadOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.MibLoadOutDtos;

import java.util.HashMap;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
@Aspect
public class MibControllerLogAspect {

    private static final Logger log = LoggerFactory.getLogger(MibControllerLogAspect.class);

    @Autowired
    private UserLogPersistence userLogPersistence;
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
    private TrapOIDDBService trapOIDDBService;

    /**
     * Despite the name, this is a MibModulePersistence; it is used only to look up a module's name
     * before it is deleted.
     */
    @Autowired
    private MibModulePersistence mibCompileDBService;

    @Autowired
    private SysLogKeyWordsPersistence sysLogKeyWordsPersistence;

    /**
     * The pointcut matches public methods of types directly in the controller.mib package, not its
     * subpackages. This method only prepares log entries and writes nothing to the database.
     */
    @Before(value = "execution(public * com.drarano.dview8.webapi.controller.mib.*.*(..))")
    public void mibDeleteApiLog(JoinPoint joinPoint){
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            // Controller methods with no arguments are never logged, because every case reads
            // args[0].
            if (args.length < 1){
                return;
            }
            // Without a logged-in Shiro principal there is no one to attribute the action to, so
            // nothing is recorded.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null){
                return;
            }
            // The user is looked up by the principal's id, so a session whose user no longer
            // exists produces no entry.
            UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
            if (user == null){
                return;
            }
            // The intercepted method's name picks the case; a name with no matching case, such as
            // an add or upload, does nothing here.
            switch (name) {
                case "removeModules":{
                    List<String> ids = (List<String>) args[0];
                    if (Utils.isEmpty(ids)){
                        return;
                    }
                    for (String id : ids){
                        // The module is read before the controller deletes it, because its name
                        // cannot be looked up afterwards; ids with no stored module get no entry.
                        MibModule mibModule = mibCompileDBService.findMibModule(id);
                        if (mibModule != null){
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setOperObjectType(OperObjectTypeEnum.MIB_MODULE);
                            userLog.setSourceType(((LoginUser)userObject).getLoginType());
                            userLog.setOperObjectId(id);
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", mibModule.getModuleName());
                            userLog.setParams(params);
                            // The map is keyed by the requested id so that mibAPILog can find the
                            // entry from the same argument list after the call returns.
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    break;
                }
                case "removeTrapOID":{
                    String trapOIDId = (String) args[0];
                    if (Utils.isEmpty(trapOIDId)){
                        return;
                    }
                    TrapOID trapOID = trapOIDDBService.queryTrapOIDById(trapOIDId);
                    if (trapOID != null){
                        UserLog userLog = new UserLog();
                        userLog.setUserId(user.getUserId());
                        userLog.setOperObjectType(OperObjectTypeEnum.TRAP);
                        userLog.setSourceType(((LoginUser)userObject).getLoginType());
                        // If the stored trap OID has an empty id, a freshly generated UUID is used
                        // as the object id, while the map key stays the requested id.
                        userLog.setOperObjectId(Utils.isEmpty(trapOID.getId())?Utils.getUUID():trapOID.getId());
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", trapOID.getOid());
                        userLog.setParams(params);
                        DeviceControllerLogAspect.logMap.put(trapOIDId, userLog);
                    }
                    break;
                }
                case "removeTrapOIDs":{
                    List<String> trapOIDIds = (List<String>) args[0];
                    if (Utils.isEmpty(trapOIDIds)){
                        return;
                    }
                    for (String id : trapOIDIds){
                        TrapOID trapOID = trapOIDDBService.queryTrapOIDById(id);
                        if (trapOID != null){
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setOperObjectType(OperObjectTypeEnum.TRAP);
                            userLog.setSourceType(((LoginUser)userObject).getLoginType());
                            userLog.setOperObjectId(id);
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", trapOID.getOid());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(id, userLog);
                        }
                    }
                    break;
                }
                case "removeKeyWord":{
                    List<String> keyWordIds = (List<String>) args[0];
                    if (Utils.isEmpty(keyWordIds)){
                        break;
                    }
                    // One batch query loads only the description and id fields for all ids; ids
                    // that match nothing return no element and so get no entry.
                    List<SyslogKeyWords> syslogKeyWords = sysLogKeyWordsPersistence.queryKeyWordsByIds(keyWordIds, new String[]{"description", "id"});
                    for (SyslogKeyWords keyWords : syslogKeyWords){
                        if (keyWords != null){
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setOperObjectType(OperObjectTypeEnum.SYSLOG);
                            userLog.setSourceType(((LoginUser)userObject).getLoginType());
                            userLog.setOperObjectId(keyWords.getId());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", keyWords.getDescription());
                            userLog.setParams(params);
                            // Unlike the other cases, the key here is the id read back from the
                            // database rather than the requested id.
                            DeviceControllerLogAspect.logMap.put(keyWords.getId(), userLog);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // In before-advice an exception would stop the controller method from running, so
            // every failure, including a bad cast, is caught and only logged.
            log.error("mibJsonDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }

    }

    /**
     * This runs only when the controller method returns without throwing. Its pointcut uses "..",
     * so unlike mibDeleteApiLog it also matches controllers in subpackages of controller.mib.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.mib..*.*(..))", argNames = "joinPoint,returnValue", returning = "returnValue")
    public void mibAPILog(JoinPoint joinPoint, Object returnValue){
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 1){
                return;
            }
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null){
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
            if (user == null){
                return;
            }
            // The login type becomes the log's source type for every case below.
            Integer type = ((LoginUser) userObject).getLoginType();
            switch (name) {
                case "uploadMib":{
                    // Each case casts the return value to Result; a return value of another type
                    // throws ClassCastException, which is caught at the end.
                    Result<MibUploadInfo> loadMibResult = (Result)returnValue;
                    if(loadMibResult.getCode()==Result.OK){
                        MultipartFile file = (MultipartFile)args[0];
                        if(file == null){
                            return;
                        }
                        // The client may send a full path; everything up to the last separator is
                        // cut off. For example, "C:\mibs\IF-MIB.txt" has its last backslash at
                        // index 7, so substring(8) gives "IF-MIB.txt". The same is then done for
                        // forward slashes.
                        String fileName = file.getOriginalFilename();
                        if(fileName.contains("\\")){
                            fileName = fileName.substring(fileName.lastIndexOf("\\")+1, fileName.length());
                        }
                        if(fileName.contains("/")){
                            fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
                        }
                        // An upload has no stored object id, so each entry gets a new UUID as its
                        // object id.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.MIB, OperActionTypeEnum.UPLOAD, type, Utils.getUUID(), new String[]{"Name<>" + fileName});
                    }
                    break;
                }
                case "compileMib": {
                    Result<MibLoadOutDtos> compileMibResult = (Result)returnValue;
                    if(compileMibResult.getCode()==Result.OK){
                        MibLoadOutDtos mibLoadOutDtos = compileMibResult.getValue();
                        if(mibLoadOutDtos == null){
                            return;
                        }
                        // One COMPILE entry is written per compiled module that has a module with
                        // a non-empty file name; the others are skipped.
                        for (MibLoadOutDto mDto: mibLoadOutDtos.getMibLoadOutDtos()){
                            if (mDto.getMibModule() != null && !Utils.isEmpty(mDto.getMibModule().getFileName())){
                                userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.MIB, OperActionTypeEnum.COMPILE, type, Utils.getUUID(), new String[]{"Name<>" + mDto.getMibModule().getFileName()});
                            }
                        }
                    }
                    break;
                }
                case "removeModules":{
                    Result<Void> removeResult = (Result)returnValue;
                    if(removeResult.getCode()==Result.OK){
                        List<String> inputs = (List<String>)args[0];
                        // Only ids that got an entry in mibDeleteApiLog are found. Each is written
                        // and then removed from the shared map so it is not written again.
                        for (String id : inputs){
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null){
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    break;
                }
                case "addTrapOID":
                case "modifyTrapOID": {
                    Result<TrapOIDDto> addTrapOIDResult = (Result)returnValue;
                    if(addTrapOIDResult.getCode()==Result.OK){
                        TrapOIDDto trapOIDDto = addTrapOIDResult.getValue();
                        if(trapOIDDto == null){
                            return;
                        }
                        // One case serves both methods; the method name picks CREATE or MODIFY.
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addTrapOID")){
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        // The object id and name come from the returned DTO; an empty id is
                        // replaced by a new UUID.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.TRAP, actionType, type, Utils.isEmpty(trapOIDDto.getId())?Utils.getUUID():trapOIDDto.getId(), new String[]{"Name<>" + trapOIDDto.getOid()});
                    }
                    break;
                }
                case "removeTrapOID":{
                    Result<Boolean> removeUsersRs = (Result)returnValue;
                    if(removeUsersRs.getCode()==Result.OK){
                        // An empty id returns early; otherwise the entry parked under this id
                        // before the call is written and then removed from the map.
                        String id = (String)args[0];
                        if (Utils.isEmpty(id)){
                            return;
                        }
                        UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                        if (userLog != null){
                            userLogPersistence.createUserLog(userLog);
                            DeviceControllerLogAspect.logMap.remove(id);
                        }
                    }
                    break;
                }
                case "removeTrapOIDs": {
                    Result<Boolean> removeTrapOIDs = (Result)returnValue;
                    if(removeTrapOIDs.getCode()==Result.OK){
                        // Despite the variable name, these are the trap OID ids passed to
                        // removeTrapOIDs. They are the same keys used when the entries were
                        // parked.
                        List<String> userIds = (List<String>) args[0];
                        for (String userId : userIds){
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(userId);
                            if (userLog != null){
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(userId);
                            }
                        }
                    }
                    break;
                }
                case "addKeyWord":
                case "modifyKeyWord":{
                    Result<Void> addKeyWordResult = (Result)returnValue;
                    if(addKeyWordResult.getCode()==Result.OK){
                        SyslogKeyWords keyWords = (SyslogKeyWords) args[0];
                        if(keyWords == null){
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addKeyWord")){
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        // For a modify, the keyword is read back from the database with only the
                        // description field requested, so the logged name is the stored one rather
                        // than the request's. If that read returns null, the next line throws and
                        // the error is caught below.
                        if(actionType.equals(OperActionTypeEnum.MODIFY)){
                            keyWords = sysLogKeyWordsPersistence.queryKeyWordsById(keyWords.getId(), new String[]{"description"});
                        }
                        // If the keyword's id is empty, a new UUID is used as the object id.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.SYSLOG, actionType, type, Utils.isEmpty(keyWords.getId())?Utils.getUUID():keyWords.getId(), new String[]{"Name<>" + keyWords.getDescription()});
                    }
                    break;
                }
                case "removeKeyWord":{
                    Result<Void> removKeyWord = (Result)returnValue;
                    if(removKeyWord.getCode()==Result.OK){
                        List<String> ids = (List<String>) args[0];
                        // These are the same ids mibDeleteApiLog looked up. Only those it stored
                        // under a returned keyword id are found here, then written and removed.
                        for(String id : ids){
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                            if (userLog != null){
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(id);
                            }
                        }
                    }
                    break;
                }
                case "addTrapOIDsReversely":{
                    Result<List<TrapOIDDto>> addTrapOIDsReversely = (Result)returnValue;
                    if(addTrapOIDsReversely.getCode()==Result.OK){
                        // This is logged as a MODIFY of a trap, named by the input's trap OID,
                        // with a new UUID as the object id.
                        TrapOIDItemDTO  trapOIDItemDTO = (TrapOIDItemDTO) args[0];
                        if(trapOIDItemDTO == null){
                            break;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.TRAP, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + trapOIDItemDTO.getTrapOid()});
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Catching here keeps a logging failure from replacing the controller's already
            // returned result with an exception.
            log.error("mibJsonUploadLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}

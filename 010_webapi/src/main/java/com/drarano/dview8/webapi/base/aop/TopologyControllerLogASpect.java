/*
 * Writes audit entries for topology operations on TopologyController, using the same two-step
 * scheme as the schedule aspects. Before deleteCustomizeTopology runs, the topology's user-map
 * record is read by id, and a DELETE UserLog with its name is parked in the shared
 * DeviceControllerLogAspect.logMap. After any TopologyController method returns normally, the
 * after-returning advice logs creation or modification directly. For a successful delete it writes
 * and removes the parked entry. Both advices attribute the action to the Shiro principal and catch
 * their own exceptions.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.input.topology.TopoUserInDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;

import java.util.HashMap;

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

@Component
@Aspect
public class TopologyControllerLogASpect {
    private static final Logger log = LoggerFactory.getLogger(TopologyControllerLogASpect.class);

    @Autowired
    private UserLogPersistence userLogPersistence;
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
    private TopologyUserMapDBService topologyUserMapDBService;

    /**
     * Before-advice for deleteCustomizeTopology only; an exception is caught so a failed lookup
     * never blocks the delete itself.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.monitor.TopologyController.deleteCustomizeTopology(..))")
    public void topologyDeleteApiLog(JoinPoint joinPoint) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            if (!name.equals("deleteCustomizeTopology")) {
                return;
            }
            String id = (String) obj[0];
            // A null or empty id is dropped before any lookup, so no entry is parked for it.
            if (Utils.isEmpty(id)) {
                return;
            }
            // Read while the record still exists so its name can go into the DELETE entry; if no
            // record is found, nothing is parked.
            TopoUserMap tDto = topologyUserMapDBService.queryTopologyUserById(id);
            if (tDto != null) {
                UserLog userLog = new UserLog();
                //设置用户id
                userLog.setUserId(user.getUserId());
                //操作对象类型
                userLog.setOperObjectType(OperObjectTypeEnum.TOPOLOGY);
                // 客户端类型
                userLog.setSourceType(((LoginUser) userObject).getLoginType());
                //设置操作类型
                userLog.setOperActionType(OperActionTypeEnum.DELETE);
                //设置操作对象id
                userLog.setOperObjectId(id);
                HashMap<String, String> params = new HashMap<>();
                params.put("Name", tDto.getName());
                userLog.setParams(params);
                // Schedule and topology entries share this one map, keyed by bare id.
                DeviceControllerLogAspect.logMap.put(id, userLog);
            }
        } catch (Exception e) {
            log.error("topologyDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Runs after every TopologyController method. The three name checks are independent ifs, and
     * an early return on a null DTO ends the whole advice.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.monitor.TopologyController.*(..))"
            , argNames = "joinPoint,object", returning = "object")
    public void topologyApiLog(JoinPoint joinPoint, Object object) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            Integer type = ((LoginUser) userObject).getLoginType();
            if (name.equals("addCustomizedTopologyMap")) {
                // For an add, the id and name come from the returned TopoMapDto in
                // Result.getValue(), not from the input; a null value leaves nothing to log.
                Result<TopoMapDto> result = (Result<TopoMapDto>) object;
                if (result.getCode() == Result.OK) {
                    TopoMapDto tDto = result.getValue();
                    if (tDto == null) {
                        return;
                    }
                    OperActionTypeEnum actionType = OperActionTypeEnum.CREATE;
                    TopoUserInDto topoUserInDto = (TopoUserInDto) obj[0];
                    // Only an explicit true update flag turns the action into MODIFY. Example:
                    // getUpdate() returning null or false keeps CREATE.
                    if (topoUserInDto != null && topoUserInDto.getUpdate() != null && topoUserInDto.getUpdate()) {
                        actionType = OperActionTypeEnum.MODIFY;
                    }
                    userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.TOPOLOGY, actionType,
                            type, Utils.isEmpty(tDto.getId()) ? Utils.getUUID() : tDto.getId(), new String[]{
                                    "Name<>" + tDto.getName()
                            });
                }
            }

            if (name.equals("updateCustomizedTopology") || name.equals("updateNetworkDefaultTopology")) {
                Result<Void> result = (Result<Void>) object;
                if (result.getCode() == Result.OK) {
                    // Updates are logged from the input DTO in the first argument.
                    TopoMapDto tDto = (TopoMapDto) obj[0];
                    if (tDto == null) {
                        return;
                    }
                    // The default network topology may arrive with no name, so "System Topology"
                    // is written into the argument object itself before logging. An empty name on
                    // updateCustomizedTopology is logged as it is.
                    if (Utils.isEmpty(tDto.getName()) && name.equals("updateNetworkDefaultTopology")) {
                        tDto.setName("System Topology");
                    }
                    // An empty DTO id is replaced by a newly generated UUID as the logged object
                    // id.
                    userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.TOPOLOGY,
                            OperActionTypeEnum.MODIFY, type, Utils.isEmpty(tDto.getId()) ? Utils.getUUID() : tDto.getId(), new String[]{
                                    "Name<>" + tDto.getName()
                            });
                }
            }

            if (name.equals("deleteCustomizeTopology")) {
                Result<Void> rs1 = (Result<Void>) object;
                if (rs1.getCode() == Result.OK) {
                    String input = (String) obj[0];
                    // The parked entry is written only on an OK result and then removed; a non-OK
                    // result leaves it in the map.
                    UserLog userLog = DeviceControllerLogAspect.logMap.get(input);
                    if (userLog != null) {
                        userLogPersistence.createUserLog(userLog);
                        DeviceControllerLogAspect.logMap.remove(input);
                    }
                }
            }
        } catch (Exception e) {
            log.error("topologyApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}

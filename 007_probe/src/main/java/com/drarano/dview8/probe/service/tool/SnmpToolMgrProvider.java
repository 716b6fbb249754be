/*
 * Runs an immediate SNMP request. addElement validates the request, passes it through a cache
 * stage, executes it and publishes the SnmpReturn through the output provider, then runs a result
 * stage. The stages run in that order, and the first failed Result stops the chain and is returned
 * as a failure. Execution goes through one SnmpSyntaxUtils instance held by the provider and
 * shared by all calls, together with the simulator address from ProbeUtils.
 */
package com.drarano.dview8.probe.service.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.SnmpSyntaxUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.utils.ProbeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SnmpToolMgrProvider {
	private static final Logger log = LoggerFactory.getLogger(SnmpToolMgrProvider.class);
	
	@Autowired
	private ProbeOutputProvider outputProvider;
	
	/**
	 * Created directly rather than injected, so every call on this bean goes through this one
	 * instance.
	 */
	private SnmpSyntaxUtils snmpSyntaxUtils = new SnmpSyntaxUtils();
	
	/**
	 * Checks the required fields of the SNMP request.
	 */
	private Result<SnmpImmediate> checkElementAttr(Task task, SnmpImmediate attr) {
		// Either an OID or a varbind list is enough. The check fails only when both are null, so a
		// request with a null OID and a non-null varbind list passes.
		if (attr.getInputOid() == null && attr.getInputVbList() == null) {
			log.error(attr.toString() + ": Soid is empty.");
			return Utils.failed(ErrorTag.INVALID_VALUE, "Soid is empty.");
		}
		// The checks run in a fixed order and return at the first missing field. A request missing
		// both DstIp and Credit reports only "DstIp is empty."
		if (attr.getDstIp() == null) {
			log.error(attr.toString() + ": DstIp is empty.");
			return Utils.failed(ErrorTag.INVALID_VALUE, "DstIp is empty.");
		}
		if (attr.getInputCommand() == null) {
			log.error(attr.toString() + ": InputCommand is empty.");
			return Utils.failed(ErrorTag.INVALID_VALUE, "InputCommand is empty.");
		}
		if (attr.getCredit() == null) {
			log.error(attr.toString() + ": Credit is empty.");
			return Utils.failed(ErrorTag.INVALID_VALUE, "Credit is empty.");
		}
		
		return Utils.success(attr);
	}
	
	private Result<Void> add2Cache(Task task, SnmpImmediate attr) {
		
		return Utils.success(null);
	}
	
	private Result<SnmpImmediate> render2Devices(Task task, SnmpImmediate element) {
		// executeSnmp receives both the element, which carries its own DstIp, and the simulator
		// address from ProbeUtils.
		String simulatorIp = ProbeUtils.getSimulatorIp();
		SnmpReturn output = snmpSyntaxUtils.executeSnmp(element, simulatorIp);
		// The output is published with the SUCCESS status value whatever the SnmpReturn holds.
		// This stage returns success unless one of these calls throws.
		outputProvider.sendSnmpCommandResult(output, task, TaskStatus.SUCCESS.getValue());
		
		return Utils.success(element);
	}
	
	private Result<SnmpImmediate> sendResults(Task task, SnmpImmediate element) {
		
		return Utils.success(element);
	}
	
	public Result<SnmpImmediate> addElement(Task task, SnmpImmediate element) {
		// Rejects null input before checkElementAttr, which calls getters on the element without a
		// null check.
		if((null == element) || (null == task)){
			log.error("checkElementAttr : null input");
			return Utils.failed(ErrorTag.INVALID_VALUE, "null input", (SnmpImmediate) null);
		}
		
		Result<SnmpImmediate> rsCheck = checkElementAttr(task, element);
		if (!rsCheck.isSuccess()) {
			log.error("addElement({}) : {}",element.getClass().getSimpleName(), rsCheck.getMsg());
			// The failure is rebuilt as INVALID_VALUE carrying the check's message.
			return Utils.failed(ErrorTag.INVALID_VALUE, rsCheck.getMsg());
		}
		SnmpImmediate newElement = rsCheck.getValue();
		
		Result<Void> rsDataStore = add2Cache(task, newElement);
		if (!rsDataStore.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rsDataStore.getMsg());
			return Utils.failed(rsDataStore, (SnmpImmediate) null);
		}
		
		// Execution runs only after both the check and the cache stage succeed. The SNMP result is
		// published inside this stage, not in sendResults.
		Result<SnmpImmediate> rs = render2Devices(task, newElement);
		if (!rs.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rs.getMsg());
			return Utils.failed(rs, (SnmpImmediate) null);
		}
		SnmpImmediate result = rs.getValue();
		
		rs = sendResults(task, result);
		if (!rs.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rs.getMsg());
			// A failure at this point comes after the SNMP result has already been published by
			// render2Devices.
			return Utils.failed(rs, (SnmpImmediate) null);
		}
		result = rs.getValue();
		
		return Utils.success(result);
	}
}

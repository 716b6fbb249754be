/*
 * Validates a quick complex configuration work item and passes it through a fixed chain of stages:
 * check, cache, execute, send results. addElement is the only public entry point. Each stage
 * returns a Result. The first failed Result stops the chain, is logged, and turns into a failed
 * Result for the caller. Execution is handed to ExecuteQuickComplexConfig, built from the element,
 * the task and the injected output provider.
 */
package com.drarano.dview8.probe.service.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QuickComplexConfigMgrProvider {
	private static final Logger log = LoggerFactory.getLogger(QuickComplexConfigMgrProvider.class);
	
	/**
	 * Spring sets this field when the class is a managed bean. An instance made with new leaves it
	 * null, and that null is then passed into ExecuteQuickComplexConfig.
	 */
	@Autowired
	private ProbeOutputProvider outputProvider;
	
	/**
	 * Checks that a configuration template is set.
	 */
	private Result<QuickComplexConfigWork> checkElementAttr(Task task, QuickComplexConfigWork attr) {
		// Only a null template is rejected here, so an empty template name passes this check.
		if (attr.getConfigurationTemplate() == null) {
			log.error(attr.toString() + ": Template name is empty.");
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Template name is empty.");
		}
		
		return Utils.success(attr);
	}
	
	private Result<Void> add2Cache(Task task, QuickComplexConfigWork attr) {
		return Utils.success(null);
	}
	
	private Result<QuickComplexConfigWork> render2Devices(Task task, QuickComplexConfigWork element) {
		// The stage returns success once handle() returns. An exception thrown by handle() is not
		// caught here or in addElement, so it reaches the caller.
		ExecuteQuickComplexConfig executeToolCommand = new ExecuteQuickComplexConfig(element, task, outputProvider);
		executeToolCommand.handle();
		
		return Utils.success(element);
	}
	
	private Result<QuickComplexConfigWork> sendResults(Task task, QuickComplexConfigWork element) {
		return Utils.success(element);
	}
	
	public Result<QuickComplexConfigWork> addElement(Task task, QuickComplexConfigWork element) {
		// This guard must run before checkElementAttr, because that method calls a getter on the
		// element without its own null check.
		if((null == element) || (null == task)){
			log.error("checkElementAttr : null input");
			return Utils.failed(ErrorTag.INVALID_VALUE, "null input", (QuickComplexConfigWork) null);
		}
		
		Result<QuickComplexConfigWork> rsCheck = checkElementAttr(task, element);
		if (!rsCheck.isSuccess()) {
			log.error("addElement({}) : {}",element.getClass().getSimpleName(), rsCheck.getMsg());
			// The failure is rebuilt with INVALID_VALUE and the check's message, rather than
			// forwarding rsCheck itself.
			return Utils.failed(ErrorTag.INVALID_VALUE, rsCheck.getMsg());
		}
		QuickComplexConfigWork newElement = rsCheck.getValue();
		
		Result<Void> rsDataStore = add2Cache(task, newElement);
		if (!rsDataStore.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rsDataStore.getMsg());
			// From here on, a failed stage Result is passed to Utils.failed with a null value, so
			// the caller gets no element back.
			return Utils.failed(rsDataStore, (QuickComplexConfigWork) null);
		}
		
		Result<QuickComplexConfigWork> rs = render2Devices(task, newElement);
		if (!rs.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rs.getMsg());
			return Utils.failed(rs, (QuickComplexConfigWork) null);
		}
		QuickComplexConfigWork result = rs.getValue();
		
		rs = sendResults(task, result);
		if (!rs.isSuccess()) {
			log.error("addElement({}) : {}",newElement.getClass().getSimpleName(), rs.getMsg());
			return Utils.failed(rs, (QuickComplexConfigWork) null);
		}
		result = rs.getValue();
		
		return Utils.success(result);
	}
}

/*
 * Subscribes to the observable when constructed and routes three task types to
 * CoreServerConfigManagementService: backup results as a DviewFile, restore results as a
 * DeviceConfigResult, and restore checks as a SingleExecutionConfigResult. Each path parses the
 * task's JSON result only when it is non-empty; otherwise it forwards null with the task. Unlisted
 * types are ignored.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerConfigManagementObserver implements CoreServerObserver {
	@Autowired
	private CoreServerConfigManagementService configManagementService;
	private CoreServerObservable observable;

	public CoreServerConfigManagementObserver(CoreServerObservable observable) {
		this.observable = observable;
		this.observable.addObserver(this);
	}

	@Override
	public void handle(Task task) {
		// Types are matched by exact string, with case and spaces significant, and a null type
		// makes the switch throw.
		switch (task.getTaskType()) {
		case "add-config-backup":
			this.addConfigBackup(task);
			break;
		case "add-config-restore":
			this.addConfigRestore(task);
			break;
		// The restore check is parsed inline but keeps the same rule as the helpers below: no
		// result means a null object is passed on.
		case "Check Restore":
			String result = task.getResult();
			SingleExecutionConfigResult singleExeConfigResult = null;
			if (result != null && !result.isEmpty()) {
				singleExeConfigResult = Utils.jsonStr2Obj(result, SingleExecutionConfigResult.class);
			}
			this.configManagementService.addCheckRestoreSouthJob(singleExeConfigResult, task);
			break;
		}
	}

	/**
	 * Public, so it can also be called directly, bypassing the type switch; the service gets a
	 * null file when the result is missing or empty.
	 */
	public void addConfigBackup(Task task) {
		String result = task.getResult();
		DviewFile dviewFile = null;
		if (result != null && !result.isEmpty()) {
			dviewFile = Utils.jsonStr2Obj(result, DviewFile.class);
		}
		this.configManagementService.addConfigBackupSouthJob(dviewFile, task);
	}

	/**
	 * Follows the same parse-or-null rule, but uses DeviceConfigResult as the target type.
	 */
	public void addConfigRestore(Task task) {
		String result = task.getResult();
		DeviceConfigResult deviceSingleExeResult = null;
		if (result != null && !result.isEmpty()) {
			deviceSingleExeResult = Utils.jsonStr2Obj(result, DeviceConfigResult.class);
		}
		this.configManagementService.addConfigRestoreSouthJob(deviceSingleExeResult, task);
	}
}

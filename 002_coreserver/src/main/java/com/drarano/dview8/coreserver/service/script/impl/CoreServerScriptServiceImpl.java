/*
 * Runs database merge scripts through EvalDBService over a fixed list of data categories, with one
 * merge level per public method. Each method builds its category list and passes it with a numeric
 * level to scriptExecute. scriptExecute calls executeMergeEval once per category, and it logs and
 * skips a category that fails so the others still run. The hour-to-day step first runs level -1 on
 * customMonitorData alone, then level 1 on every category. The month-to-quarter step calls
 * removeDate after its merges.
 */
package com.drarano.dview8.coreserver.service.script.impl;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.script.CoreServerScriptService;
import com.drarano.dview8.database.service.eval.EvalDBService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CoreServerScriptServiceImpl implements CoreServerScriptService {

	private static final Logger log = LoggerFactory.getLogger(CoreServerScriptServiceImpl.class);

	@Autowired
	private EvalDBService evalService;

	@Override
	public void mergeDataHourToDay() {
		try {
			List<String> customMdTypes = new ArrayList<>();
			customMdTypes.add("customMonitorData");
			// Level -1 is logged as "Clean"; it runs on customMonitorData before the level 1
			// merge, which includes that category again.
			scriptExecute(customMdTypes, -1);
			List<String> actionTypes = getBaseActionTypes();
			scriptExecute(actionTypes, 1);
		}catch (Exception e) {
			log.error("Failed merge hour data scheduled task(reason:{})", e.getMessage());
		}
	}

	@Override
	public void mergeDataDayToWeek() {
		List<String> actionTypes = getBaseActionTypes();
		scriptExecute(actionTypes, 2);
	}

	@Override
	public void mergeDataWeekToMonth() {
		List<String> actionTypes = getBaseActionTypes();
		scriptExecute(actionTypes, 3);
	}

	@Override
	public void mergeDataMonthToQuarter() {
		List<String> actionTypes = getBaseActionTypes();
		scriptExecute(actionTypes, 4);
		// removeDate runs even when some category merges failed, because scriptExecute catches
		// each failure itself.
		evalService.removeDate();
	}

	private void scriptExecute(List<String> actionTypes, int type) {
		if(!Utils.isEmpty(actionTypes)) {
			for(String actionType: actionTypes) {
				try {
					evalService.executeMergeEval(actionType, type);
				}catch (Exception e) {
					log.error("Failed merge {} {} data scheduled task(reason:{})", actionType, typeToString(type), e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Maps a merge level to the word used in error logs; any level other than -1, 1, 2, 3 or 4
	 * gives null, which the log prints as "null".
	 */
	private String typeToString(int type) {
		String str = null;
		if(type == -1) {
			str = "Clean";
		} else if(type == 1) {
			str = "Hour";
		} else if(type == 2) {
			str = "Day";
		} else if(type  == 3) {
			str = "week";
		} else if(type == 4) {
			str = "Month";
		}
		return str;
	}
	
	private List<String> getBaseActionTypes() {
		List<String> actionTypes = new ArrayList<>();
		actionTypes.add("fan");
		actionTypes.add("temperature");
		actionTypes.add("statSIMTraffic");
		actionTypes.add("customMonitorData");
		actionTypes.add("flash");
		actionTypes.add("wirelessAccessPoints");
		actionTypes.add("wirelessClient");
		actionTypes.add("serverStatus");
		actionTypes.add("statistics");
		return actionTypes;
	}
}

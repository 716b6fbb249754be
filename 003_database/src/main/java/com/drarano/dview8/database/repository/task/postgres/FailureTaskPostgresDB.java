/*
 * Keeps FailureTask records as JSON documents in DView8_FailureTask through the generic
 * DViewPersistencePostgresDB base. Callers add failures, fetch the ones still under a retry limit
 * or tied to one task, and store the retry count after each attempt.
 */
package com.drarano.dview8.database.repository.task.postgres;

import com.drarano.dview8.common.model.task.FailureTask;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.task.FailureTaskPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class FailureTaskPostgresDB extends DViewPersistencePostgresDB<FailureTask,String> implements FailureTaskPersistence {

	@Override
	public void insertOne(FailureTask taskFailureInfo) {
		super.insert(taskFailureInfo);
	}

	@Override
	public List<FailureTask> selectRedoTasks(Integer maxhandlerByTaskTimes) {
		// handledTimes is read as text and cast to a number so the comparison is numeric, not
		// textual. With a limit of 3, records with 0, 1 or 2 attempts are returned.
		String sql = " SELECT document FROM DView8_FailureTask  WHERE CAST(document ->> 'handledTimes' AS DECIMAL) < ? ";

		List<Object> params = new ArrayList<>();
		List<FailureTask> result = super.executeQuery(params, sql, maxhandlerByTaskTimes);
		return result;
	}

	@Override
	public List<FailureTask> selectFailureTaskByTaskId(String taskId) {
		// The match is on the taskId nested inside the embedded task object, so several failure
		// records for one task are all returned.
		String sql = " SELECT document FROM DView8_FailureTask  WHERE document->'task'->>'taskId' = ?";

		List<Object> params = new ArrayList<>();
		List<FailureTask> result = super.executeQuery(params, sql, taskId);
		return result;
	}

	@Override
	public void updateHandledTimesById(String id, Integer handledTimes) {

		Map<String, Object> conditionMap = new HashMap<>();
		// A null or negative count leaves the map empty, so no handledTimes value is sent to
		// updateById.
		if (handledTimes != null && handledTimes >= 0){
			conditionMap.put("handledTimes",handledTimes);
		}
		super.updateById(id,conditionMap);

	}
}

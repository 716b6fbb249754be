/*
 * Exercises the task queue operations of TaskPostgresDB on DView8_Task. Tasks are added singly and
 * in bulk, then looked up by status, type, probe, business id and time. The test also updates
 * their status, appends handlers, removes tasks by id and clears them by age and status. Every
 * task uses a random probe id, and after each test the rows are deleted by it. task() moves the
 * create and update times back by a number of minutes, so ordering and age rules can be checked.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.database.repository.task.postgres.TaskPostgresDB;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The task queue on DView8_Task: the webapi adds tasks, the coreserver picks them up per probe,
 * moves their status and clears old ones.
 */
class TaskRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    TaskPostgresDB tasks;

    /**
     * Random for each instance; the first test also uses it as the business id, so its lookups see
     * only this test's tasks.
     */
    final String probeId = "junit-" + UUID.randomUUID();

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_Task", "probeId", probeId);
    }

    private Task task(String type, String status, String businessId, long minutesAgo) {
        // The minutes are turned into milliseconds as a long, so 180 minutes is 10,800,000 ms
        // before now.
        Date time = new Date(System.currentTimeMillis() - minutesAgo * 60_000L);
        Task t = new Task(UUID.randomUUID().toString(), probeId, type, status, null, null, null, "{}");
        t.setBusinessId(businessId);
        t.setCreateTime(time);
        t.setUpdateTime(time);
        return t;
    }

    @Test
    void probeTasksArePickedUpAndMovedOn() {
        // Two minutes, one minute and zero minutes old, so ordered by update time the tasks are
        // older, newer and then done.
        Task older = task("backup", "0", probeId, 2);
        Task newer = task("upgrade", "0", probeId, 1);
        Task done = task("backup", "2", probeId, 0);
        tasks.addTask(older);
        tasks.addTasks(Arrays.asList(newer, done));

        // Only the status-0 backup task is returned; done has the same type but status 2.
        assertEquals(ids(older), ids(tasks.queryByStatusAndTypeAndProbeId("0", "backup", probeId)));
        // oldest update first; flag false turns the type list into an exclusion
        assertEquals(older.getTaskId(), tasks.queryTaskByStatusAndProbeIdAndDate("0", probeId, new Date(),
                Arrays.asList("backup", "upgrade"), true).getTaskId());
        // With the flag false, backup is excluded, which leaves only the upgrade task.
        assertEquals(newer.getTaskId(), tasks.queryTaskByStatusAndProbeIdAndDate("0", probeId, new Date(),
                Collections.singletonList("backup"), false).getTaskId());
        // With null as the last argument, both status-0 tasks come back.
        assertEquals(ids(older, newer), ids(tasks.selectByStatusAndProbeId("0", probeId, null)));
        // The latest backup with this business id is done, while queryByTypeAndBusinessId below
        // returns the older one.
        assertEquals(done.getTaskId(), tasks.queryLastByTypeAndBusinessId("backup", probeId).getTaskId());
        assertEquals(older.getTaskId(), tasks.queryByTypeAndBusinessId("backup", probeId).getTaskId());

        // a finished task ("2") keeps its status
        tasks.updateTaskStatusByIds(Arrays.asList(older.getTaskId(), newer.getTaskId(), done.getTaskId()), "1");
        assertEquals("1", tasks.queryTaskById(older.getTaskId()).getTaskStatus());
        assertEquals("1", tasks.queryTaskById(newer.getTaskId()).getTaskStatus());
        assertEquals("2", tasks.queryTaskById(done.getTaskId()).getTaskStatus());

        tasks.addHandler(Collections.singletonList(older.getTaskId()), "core-a");
        tasks.addHandler(Collections.singletonList(older.getTaskId()), "core-b");
        // Handlers build up in call order; the second call does not replace the first.
        assertEquals(Arrays.asList("core-a", "core-b"), tasks.queryTaskById(older.getTaskId()).getHandlerIds());
        assertEquals("backup", tasks.queryTaskById(older.getTaskId()).getTaskType());

        tasks.removeTaskById(newer.getTaskId());
        // A removed task is returned as null rather than raising an exception.
        assertNull(tasks.queryTaskById(newer.getTaskId()));
    }

    @Test
    void oldTasksOfAStatusAreCleared() {
        // A random status, so the clearing below can only touch tasks made here.
        String status = "junit-" + UUID.randomUUID();
        // 180 and 60 minutes old: only the first is past the two-hour limit.
        Task old = task("backup", status, null, 180);
        Task recent = task("backup", status, null, 60);
        // The same age as old but with another status, so it must remain.
        Task otherStatus = task("backup", "0", null, 180);
        tasks.addTasks(Arrays.asList(old, recent, otherStatus));

        // more than two hours before the given time
        tasks.removeTaskByCreateTimeAndStatus(new Date(), status);
        assertEquals(ids(recent), ids(tasks.queryByStatus(status)));
        assertEquals(otherStatus.getTaskId(), tasks.queryTaskById(otherStatus.getTaskId()).getTaskId());
    }

    /**
     * Both overloads sort the ids, so expected and actual lists compare without depending on query
     * order.
     */
    private static List<String> ids(Task... list) {
        return Arrays.stream(list).map(Task::getTaskId).sorted().collect(Collectors.toList());
    }

    private static List<String> ids(List<Task> list) {
        return list.stream().map(Task::getTaskId).sorted().collect(Collectors.toList());
    }
}

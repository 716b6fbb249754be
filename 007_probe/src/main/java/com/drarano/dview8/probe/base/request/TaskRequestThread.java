/*
 * Polls the core server for tasks in an endless loop. Each round counts the request, builds a
 * "request_task" Task for this probe, serializes it to JSON, encrypts it and posts it to the
 * request URL. A non-empty decrypted reply goes to the task factory for dispatch, while an empty
 * one leads to a 100 ms pause and a new request. A failed post is logged and followed by a 5 s
 * pause, and the round then goes on with a null response. Any other Throwable is logged, and the
 * loop resumes after 100 ms.
 */
package com.drarano.dview8.probe.base.request;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.AesUtilForProbe;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.task.TaskFactory;
import com.drarano.dview8.probe.model.monitor.SendCount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskRequestThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(TaskRequestThread.class);

    @Autowired
    private TaskFactory taskFactory;
    @Autowired
    private CoreServerClient coreClient;
    @Autowired
    private SendCount sendCount;

    @Override
    public void run() {
        while (true) {
            try {
                // Counted before the request is built, so failed attempts are counted too.
                sendCount.addRequestCount(1);

                Task task = TaskUtils.buildTask("request_task", ProbeProvider.getProbeId());

                String strSend = Utils.obj2JsonStr(task);

                // The same key string is used below to decrypt the reply.
                strSend = AesUtilForProbe.encrypt("PROBE_AES_KEY_PLACEHOLDER", strSend);

                // Read on every round, so a changed URL takes effect on the next request.
                String url = ProbeProvider.getRequestUrl();

                String response = null;
                try {
                    response = coreClient.postCoreServer(strSend, url);
                } catch (Exception e) {
                    log.info("[Receiver @ Request] Request CoreServer({}) failed, try again after 5 seconds. -- {}", url, e.getMessage());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) { }
                }

                //decrypt
                response = AesUtilForProbe.decrypt("PROBE_AES_KEY_PLACEHOLDER", response);

                if (Utils.isEmpty(response)) {
                    Thread.sleep(100);
                    continue;
                }
                taskFactory.classifyTask(response);
            } catch (Throwable e) {
                log.info("[Receiver @ Request] Analytical data exception. -- {}", e.getMessage());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {}
            }
        }
    }
}

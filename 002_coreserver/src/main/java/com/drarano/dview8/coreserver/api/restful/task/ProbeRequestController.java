/*
 * Handles encrypted probe traffic for posting results and polling for tasks, and serves
 * maintenance file downloads. Each POST endpoint decrypts the body, wraps the plaintext in an
 * anonymous CoreServerJob and submits it to the shared "cs_http" executor, then encrypts any
 * reply. Posted results are parsed into a Task and put into the core server cache. Polls read the
 * next request task for the probe from the same cache service, waiting at most 10 seconds.
 * Downloads Base64-decode file data read from the maintenance database and write it as an
 * attachment.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.AesUtilForProbe;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.server.impl.ServerMonitorUtil;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class ProbeRequestController {
    
    private static final Logger logger = LoggerFactory.getLogger(ProbeRequestController.class);

    @Autowired
    private MaintenanceDBService maintenanceDBService;
    
    @Autowired
    private ServerMonitorUtil serverMonitorUtil;

    @Resource
    private LocalCacheConfig localCacheConfig;
    
    @Autowired
    private CoreServerCacheService cacheService;

	/**
	 * Runs both job kinds; pollTask blocks on the returned Future, while offerResult only sleeps
	 * and never reads it.
	 */
	@Resource(name = "cs_http")
	private ThreadPoolTaskExecutor httpExecutor;
    
	@PostMapping("dview8/core/result")
	public String offerResult(@RequestBody String json) {
		String response = null;
		try {
			json = AesUtilForProbe.decrypt("PROBE_AES_KEY_PLACEHOLDER", json);
			response = submitProbeResult(json, 200);
			response = AesUtilForProbe.encrypt("PROBE_AES_KEY_PLACEHOLDER", response);
		} catch (Exception e) {
			logger.error("handle offer result meet exception -{}", Utils.getErrorMsg(e));
		}
		return response;
	}

	/**
	 * Does not wait on the job's Future: it sleeps for timeout milliseconds (200 from offerResult)
	 * and returns null whether or not storing has finished or succeeded. An interrupt during the
	 * sleep is swallowed.
	 */
	private String submitProbeResult(final String message, int timeout) {
		@SuppressWarnings("rawtypes")
		CoreServerJob storeProbeResultJob = new CoreServerJob() {

			@Override
			public boolean check() {
				return true;
			}

			public String produceResult() {
				return storeProbeResult(message);
			}

			public void handleResult(String result) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void postHandle(Object obj) {
				handleResult((String) obj);
			}

			@Override
			public Object handle() {
				return produceResult();
			};

		};
		// The Task only labels the job with a type name; the probe payload is not placed on it.
		Task job = new Task();
		job.setTaskType("probe-result-thread");
		storeProbeResultJob.setJob(job);
		httpExecutor.submit(storeProbeResultJob);
		try {
			Thread.sleep(timeout);
		} catch (Exception e) {
		}
		return null;
	}
    
    @PostMapping("dview8/core/request")
	public String pollTask(@RequestBody String json) {
		String response = null;
		try {
			long t1 = System.currentTimeMillis();
			json = AesUtilForProbe.decrypt("PROBE_AES_KEY_PLACEHOLDER", json);
			response = awaitProbeRequest(json, 10000, t1);
			if(!Utils.isEmpty(response)) {
				response = AesUtilForProbe.encrypt("PROBE_AES_KEY_PLACEHOLDER", response);
			}
		} catch (Exception e) {
			logger.error("Aes handle poll task meet exception -{}", Utils.getErrorMsg(e));
		}
		return response;
	}

    /**
     * Returns the job's String result, or null on interruption, execution failure or timeout.
     */
    private String awaitProbeRequest(final String message, int timeout, long startTime) {
		@SuppressWarnings("rawtypes")
		CoreServerJob fetchNewTaskJob = new CoreServerJob() {

			@Override
			public boolean check() {
				return true;
			}

			public String produceResult() {
				return fetchRequestTask(message, startTime);
			}

			public void handleResult(String result) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void postHandle(Object obj) {
				handleResult((String) obj);
			}

			@Override
			public Object handle() {
				return produceResult();
			};

		};
		Task job = new Task();
		job.setTaskType("probe-request-thread");
		fetchNewTaskJob.setJob(job);
		Future<?> future = httpExecutor.submit(fetchNewTaskJob);
		try {
			// The wait is capped at 10000 ms, so a timeout of 15000 waits 10000. On timeout the
			// Future is not cancelled, so the job may still run after the caller has returned
			// null.
			return (String) future.get(timeout > 10000 ? 10000L : timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[HTTP @ Send] Get send task timeout:{}", timeout);
		}
		return null;
	}

    @SneakyThrows
    @GetMapping("core/download/{fileId}")
	public void downloadMaintanceFile(@PathVariable("fileId") String fileId, HttpServletResponse response) {
		FsFiles queryFileById = maintenanceDBService.queryFileById(fileId);
		InputStream inStream = null;
		if(queryFileById != null && queryFileById.getData() != null) {
			logger.info("[DOWNLOAD] Start downloading files(fileId:{}, filename:{})", fileId, queryFileById.getFileName());
			OutputStream outputStream = null;
			try {
				// The stored data is Base64 text, and the decoded bytes are written unchanged.
				final byte[] decompressBytes = java.util.Base64.getDecoder().decode(queryFileById.getData());
				outputStream = response.getOutputStream();
				outputStream = new BufferedOutputStream(outputStream);
				// Content type and disposition are set before the first write, because headers
				// cannot change once the body starts to commit.
				response.setContentType("application/octet-stream");
				String fileName = queryFileById.getFileName();
				String sanitizedFileName = sanitizeFileName(fileName);
				response.setHeader("Content-Disposition", "attachment; filename=\"" + sanitizedFileName + "\"");
				outputStream.write(decompressBytes);
				outputStream.flush();
			} catch (IOException e) {
				logger.info("[DOWNLOAD] Query File From DB meet Exception: -{}", e.getMessage());
			}finally {
				if (inStream != null) {
					inStream.close();
				}
				if(outputStream != null) {
					outputStream.close();
				}
			}
		}else {
			logger.info("[DOWNLOAD] MaintanceFile(fileId: {}) is not in DB when download file.", fileId);
		}
	}
    
    /**
     * Replaces path separators, characters reserved in file names, quotes and line breaks with
     * underscores, so that "a/b:c.txt" becomes "a_b_c.txt" and the header value cannot be split.
     */
    private String sanitizeFileName(String fileName) {
		return fileName.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
	}

    @SneakyThrows
    private String storeProbeResult(String message) {
		String response = null;
		if(Utils.isEmpty(message)) {
			logger.error("Invalid message from probe");
			return response;
		}
		boolean checkChannelFlag = serverMonitorUtil.isCoreOnlineByLicenseType(false);
		if(checkChannelFlag == false) {
			return response;
		}
		Task task = Utils.jsonStr2Obj(message, Task.class);
		if(task == null || task.getProbeId() == null) {
			logger.error("Invalid task({}) from probe", message);
			return response;
		}
		if(Utils.isEmpty(task.getTaskType())) {
			return response;
		}
		String probeId = task.getProbeId();
		String version = localCacheConfig.getSysVersion();
		// On the "standard" system version, results are accepted only from probes whose id
		// contains "LocalProbe".
		if("standard".equals(version) && !probeId.contains("LocalProbe")) {
			return response;
		}
		// The probe sends the result as zlib-compressed bytes, which are inflated and decoded as
		// UTF-8 into the text result.
		byte[] resultArray = task.getResultArray();
		if(resultArray != null) {
			byte[] out = ZlibUtils.decompress(resultArray);
			task.setResult(new String(out, "UTF-8"));
		}
		task.setCreateTime(new Date());
		// Context and both byte arrays are cleared before caching, so the cached Task carries only
		// the decoded result text.
		task.setContext(null);
		task.setContextArray(null);
		task.setResultArray(null);
		String[] debugs = null;
		long start = System.currentTimeMillis();
		cacheService.putProbeData(task);
		// Logs a warning when the cache put takes longer than one second.
		long consumed = (System.currentTimeMillis() - start);
		if(consumed > 1000) {
			logger.warn("[HTTP @ Receive] putProbeData:{}", consumed);
		}
		return response;
	}
    @SuppressWarnings("unused")
	private String fetchRequestTask(String message, long startTime) {
		String ret = null;
		if(Utils.isEmpty(message)) {
			logger.error("Invalid message");
			return ret;
		}
		boolean checkChannelFlag = serverMonitorUtil.isCoreOnlineByLicenseType(false);
		if(checkChannelFlag == false) {
			return ret;
		}
		Task task = Utils.jsonStr2Obj(message, Task.class);
		if(task == null) {
			logger.error("Invalid task({}) push to probe", message);
			return ret;
		}
		String taskType = task.getTaskType();
		String probeId = task.getProbeId();
		// Only "request_task" messages that carry a non-empty probeId query the cache. Other task
		// types return null, and a lookup slower than 3000 ms is logged.
		if("request_task".equals(taskType) && !Utils.isEmpty(probeId)) {
			long t1 = System.currentTimeMillis();
			ret = cacheService.getRequestTask(probeId);
			long time = (System.currentTimeMillis() - t1);
			if(time > 3000) {
				logger.info("[ProbeRequest @ {}] {}", probeId, time);
			}
		}
		return ret;
	}
}

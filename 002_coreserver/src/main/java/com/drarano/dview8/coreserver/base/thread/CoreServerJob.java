/*
 * Runs a Task as a Callable in a fixed order. call returns null at once when no job is set, then
 * asks the subclass's check, and only if that passes does it run handle, then postHandle, then
 * finishJob. Failures in handle or postHandle are caught and never rethrown. Their messages are
 * stored in msg for getMsg, and the job's id and type go to the log.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CoreServerJob<Input, Output> implements Callable<Output> {

	private final static Logger logger = LoggerFactory.getLogger(CoreServerJob.class);

	private Task job;

	private Input jobContent;

	private String msg;

	@Override
	public Output call() {
		if (getJob() == null) {
			logger.info("The job to be performed is empty");
			return null;
		}

		Date date = new Date();
		Output o = null;
		String errorMsg = null;

		StringWriter writer = null;
		PrintWriter printWriter = null;
		// A failed check ends the call with null before handle, postHandle or finishJob run.
		if (!check()) {
			logger.info("Invalid input parameters for the job(id:{}, type:{}, time:{})", getJob().getTaskId(),
					getJob().getTaskType(), date);
			return o;
		}
		try {
			// If handle throws, o stays null, and that null is what postHandle and the caller
			// receive.
			o = handle();
		} catch (Throwable t) {
			writer = new StringWriter();
			printWriter = new PrintWriter(writer, true);
			t.printStackTrace(printWriter);
			errorMsg = Utils.getErrorMsg(t);
			t.printStackTrace();
		} finally {
			if (errorMsg != null && !errorMsg.isEmpty()) {
				msg = errorMsg;
				logger.error(
						"Finish handling the job(id:{}, !!! type:{} !!!, status:{}, time:{}, reason:{}, context:{}, result:{})",
						getJob().getTaskId(), getJob().getTaskType(), "Failed", date, msg, getJob().getContext(),
						getJob().getResult());
			}
			String errorPostHandleMsg = null;
			// postHandle runs whether or not handle succeeded, inside its own try, so its failure
			// cannot skip finishJob.
			try {
				postHandle(o);
			} catch (Throwable t) {
				writer = new StringWriter();
				printWriter = new PrintWriter(writer, true);
				t.printStackTrace(printWriter);
				errorPostHandleMsg = Utils.getErrorMsg(t);
				t.printStackTrace();
			} finally {
				if (errorPostHandleMsg != null && !errorPostHandleMsg.isEmpty()) {
					// When both steps failed, msg holds the handle error, a line separator, then
					// the postHandle error.
					if (msg != null && !msg.isEmpty()) {
						StringBuffer sb = new StringBuffer();
						sb.append(msg).append(System.getProperty("line.separator")).append(errorPostHandleMsg);
						msg = sb.toString();
						sb = null;
					} else {
						msg = errorPostHandleMsg;
					}
					logger.info("Execute postHandle method failed(id:{}, type:{}, reason:{}, time:{})",
							getJob().getTaskId(), getJob().getTaskType(), msg, date);
				}
				errorPostHandleMsg = null;
				if (printWriter != null) {
					printWriter.close();
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached only after check passed, whatever handle and postHandle did.
		finishJob(getJob(), date);
		return o;
	}

	public abstract boolean check();

	public abstract Output handle() throws Exception;

	public abstract void postHandle(Output o);

	private void finishJob(Task task, Date date) {}

	public Task getJob() {
		return job;
	}

	public void setJob(Task job) {
		this.job = job;
	}

	public Input getJobContent() {
		return jobContent;
	}

	public void setJobContent(Input jobContent) {
		this.jobContent = jobContent;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

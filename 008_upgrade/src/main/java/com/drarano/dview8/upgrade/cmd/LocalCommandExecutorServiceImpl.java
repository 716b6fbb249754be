package com.drarano.dview8.upgrade.cmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCommandExecutorServiceImpl implements LocalCommandExecutorService {

	private static final Logger log = LoggerFactory.getLogger(LocalCommandExecutorServiceImpl.class);

	/**
	 * Standard output and error are read together. A command that is still running at the timeout
	 * is killed and gives exit code -1 with what it had printed; one that can't be started gives -1
	 * and an empty output.
	 */
	@Override
	public ExecuteResult executeCommand(String[] command, long timeout) {
		Process process = null;
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			// The output is drained on its own thread, so a command that fills the pipe can't
			// stall before waitFor returns.
			Thread reader = new Thread(() -> {
				try {
					in.transferTo(out);
				} catch (IOException ignore) {
				}
			});
			reader.start();
			boolean finished = process.waitFor(timeout, TimeUnit.MILLISECONDS);
			if (!finished) {
				process.destroyForcibly();
			}
			// Gives the reader a moment to copy what is left once the process has ended or been
			// killed.
			reader.join(1000);
			String output = out.toString(Charset.defaultCharset());
			// exitValue is read only when the process finished, because it throws for one that is
			// still running.
			return new ExecuteResult(finished ? process.exitValue() : -1, output);
		} catch (IOException e) {
			log.error("executeCommand failed: {}", String.join(" ", command), e);
			return new ExecuteResult(-1, "");
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. Only waitFor and join throw this, and
			// both run after start, so process is set here.
			Thread.currentThread().interrupt();
			process.destroyForcibly();
			return new ExecuteResult(-1, "");
		}
	}
}

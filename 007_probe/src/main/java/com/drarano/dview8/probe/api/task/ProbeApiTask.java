package com.drarano.dview8.probe.api.task;

import com.drarano.dview8.common.core.base.Result;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Base of every probe API task. create binds the input and the incoming task and hands back the
 * Future of the result; the task is then submitted to a pool as a Runnable, and running it calls
 * call() and completes that Future.
 *
 * @param <I> input type
 * @param <O> type of the result value
 * @param <T> type of the incoming task
 */
public abstract class ProbeApiTask<I, O, T> implements Runnable {

    protected I input;

    protected T inputTask;

    /**
     * Whether the input may be logged; null when the caller did not work it out.
     */
    protected Boolean showLog;

    /**
     * Null until create is called.
     */
    private FutureTask<Result<O>> future;

    /**
     * Must be called before the task is submitted. The Future completes when the task has run.
     */
    public Future<Result<O>> create(I input, T inputTask, Boolean showLog) {
        this.input = input;
        this.inputTask = inputTask;
        this.showLog = showLog;
        // FutureTask runs call() and stores its result or exception in the Future.
        this.future = new FutureTask<>(this::call);
        return future;
    }

    /**
     * The work of the task, run on the pool thread. What it throws completes the Future
     * exceptionally.
     */
    public abstract Result<O> call() throws Exception;

    @Override
    public void run() {
        // Calling run before create throws NullPointerException. FutureTask runs only once, so a
        // second run does nothing.
        future.run();
    }
}

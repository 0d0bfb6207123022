/*
 * Runs execute on a new thread for every start call, so calling start twice runs it twice at the
 * same time.
 */
package com.zaltaro.exitpop.loader;

/**
 * 在后台线程执行的任务: start() 开一个以 taskId 为名的线程运行 execute()
 */
public abstract class BackgroundTask {

    protected final String taskId;

    public BackgroundTask(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute();

    public void start() {
        new Thread(this::execute, taskId).start();
    }
}

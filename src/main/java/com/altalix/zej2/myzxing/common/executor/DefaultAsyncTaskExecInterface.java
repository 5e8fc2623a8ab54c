/*
 * execute passes the task and its arguments to executeOnExecutor with
 * AsyncTask.THREAD_POOL_EXECUTOR, instead of AsyncTask's serial default.
 */
package com.altalix.zej2.myzxing.common.executor;

import android.os.AsyncTask;

/*
 * 在线程池中并行执行异步任务
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}

}

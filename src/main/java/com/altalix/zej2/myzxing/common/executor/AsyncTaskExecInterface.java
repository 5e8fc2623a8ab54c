/*
 * Contract for running an AsyncTask with parameters whose type matches the task's first type
 * argument, so the call checks its types.
 */
package com.altalix.zej2.myzxing.common.executor;

import android.os.AsyncTask;

/*
 * 异步任务执行接口
 */
public interface AsyncTaskExecInterface {
	@SuppressWarnings("unchecked")
	public <T> void execute(AsyncTask<T, ?, ?> executor, T... params);
}

// Stand-in for the host app's thread pool service (id 4), which no registry serves.
package tcs;

import java.util.concurrent.Executor;

/**
 * Passes every task to the executor.
 */
public class ThreadPoolService {

    private final Executor mExecutor;

    public ThreadPoolService(Executor executor) {
        mExecutor = executor;
    }

    public void addTask(Runnable task, String name) {
        mExecutor.execute(task);
    }
}

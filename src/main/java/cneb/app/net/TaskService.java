/*
 * addTask returns at once. Each Task runs inside a RequestTask on a cached pool that creates
 * threads on demand, reuses idle ones and has no upper limit.
 */
package cneb.app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络任务在后台线程执行，结果通过 mHandler 回到主线程
 */
public class TaskService {

    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void addTask(Task task) {
        sExecutor.execute(new RequestTask(task));
    }
}

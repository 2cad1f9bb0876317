package syvitec.selvolio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WorkerPoolTest {

    @Test
    public void mainExecutorRunsLaterOnTheMainLooper() {
        List<String> ran = new ArrayList<>();
        new MainThreadExecutor().execute(() -> ran.add(Thread.currentThread().getName()));
        assertTrue(ran.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread().getName()), ran);
    }

    @Test
    public void poolRunsTasksOffTheCallingThread() throws Exception {
        Future<Thread> f = new WorkerPool(2).getExecutor().submit(Thread::currentThread);
        assertNotSame(Thread.currentThread(), f.get(5, TimeUnit.SECONDS));
    }
}

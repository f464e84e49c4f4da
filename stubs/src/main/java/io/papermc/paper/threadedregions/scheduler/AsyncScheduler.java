// Paper server stand-in (stubs/, see README): runs tasks on other threads.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public final class AsyncScheduler {

  private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
    final Thread thread = new Thread(runnable, "Async");
    thread.setDaemon(true);
    return thread;
  });
  private final AtomicInteger running = new AtomicInteger();

  public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> action) {
    final ScheduledTask task = new ScheduledTask(action, 0, 0);
    running.incrementAndGet();
    executor.execute(() -> {
      try {
        task.run();
      } finally {
        running.decrementAndGet();
      }
    });
    return task;
  }

  /** Host side: whether a task is still running. */
  public boolean busy() {
    return running.get() > 0;
  }

  /** Host side: waits until no task runs. */
  public void await() {
    while (busy()) {
      Thread.onSpinWait();
    }
  }
}

// Paper server stand-in (stubs/, see README): a task handed to a scheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.slf4j.LoggerFactory;

/**
 * No cancel() here, unlike Paper's ScheduledTask.
 */
public final class ScheduledTask {

  private final Consumer<ScheduledTask> action;
  /** The tick at which the task runs next, and the ticks between runs (0: once). */
  long next;
  final long period;

  ScheduledTask(Consumer<ScheduledTask> action, long next, long period) {
    this.action = action;
    this.next = next;
    this.period = period;
  }

  /** Runs the task; a failure is logged. */
  void run() {
    try {
      action.accept(this);
    } catch (RuntimeException | LinkageError e) {
      LoggerFactory.getLogger("Server").error("A scheduled task failed", e);
    }
  }
}

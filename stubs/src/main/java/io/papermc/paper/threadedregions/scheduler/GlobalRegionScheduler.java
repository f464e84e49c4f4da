// Paper server stand-in (stubs/, see README): runs tasks on the main thread, counted in ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public final class GlobalRegionScheduler {

  private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
  private volatile long tick;

  public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
    return schedule(task, 1, 0);
  }

  public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
    return schedule(task, delayTicks, 0);
  }

  public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
    return schedule(task, initialDelayTicks, periodTicks);
  }

  private ScheduledTask schedule(Consumer<ScheduledTask> action, long delay, long period) {
    final ScheduledTask task = new ScheduledTask(action, tick + Math.max(1, delay), period);
    tasks.add(task);
    return task;
  }

  /** Host side: the next tick, running the tasks due. */
  public void tick() {
    tick++;
    for (ScheduledTask task : tasks) {
      if (task.next <= tick) {
        if (task.period > 0) {
          task.next += task.period;
        } else {
          tasks.remove(task);
        }
        task.run();
      }
    }
  }

  /** Host side: whether a one-off task is due by the next tick. */
  public boolean hasDue() {
    return tasks.stream().anyMatch(task -> task.period == 0 && task.next <= tick + 1);
  }
}

// Paper server stand-in (stubs/, see README): registers listeners and passes events to their @EventHandler methods by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.slf4j.LoggerFactory;

public final class PluginManager {

  private record Handler(Listener listener, Method method, EventHandler info) {
  }

  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  public void registerEvents(Listener listener, Plugin plugin) {
    // Only public methods are scanned here, while Bukkit also registers the listener class's own
    // non-public handlers.
    for (Method method : listener.getClass().getMethods()) {
      final EventHandler info = method.getAnnotation(EventHandler.class);
      if (info != null && method.getParameterCount() == 1) {
        handlers.add(new Handler(listener, method, info));
      }
    }
  }

  /** Passes {@code event} to each handler of its type, lowest priority first; a failing handler is logged. */
  public <E extends Event> E callEvent(E event) {
    for (EventPriority priority : EventPriority.values()) {
      for (Handler handler : handlers) {
        if (handler.info().priority() == priority && handler.method().getParameterTypes()[0].isInstance(event)
            && !(handler.info().ignoreCancelled() && event.isCancelled())) {
          try {
            handler.method().invoke(handler.listener(), event);
          } catch (IllegalAccessException | InvocationTargetException e) {
            LoggerFactory.getLogger("Server").error("Could not pass " + event.getClass().getSimpleName(), e);
          }
        }
      }
    }
    return event;
  }
}

// Paper server stand-in (stubs/, see README): holds the lifecycle event handlers and runs them when the server fires an event.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class LifecycleEventManager {

  private final Map<LifecycleEventType<?>, List<Consumer<Object>>> handlers = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<? super E> handler) {
    handlers.computeIfAbsent(type, t -> new ArrayList<>()).add((Consumer<Object>) handler);
  }

  public <E> void fire(LifecycleEventType<E> type, E event) {
    handlers.getOrDefault(type, List.of()).forEach(handler -> handler.accept(event));
  }
}

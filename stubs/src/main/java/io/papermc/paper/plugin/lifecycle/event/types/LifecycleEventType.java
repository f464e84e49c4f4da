// Paper server stand-in (stubs/, see README): a kind of lifecycle event, whose handlers get an {@code E}.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<E> {
}

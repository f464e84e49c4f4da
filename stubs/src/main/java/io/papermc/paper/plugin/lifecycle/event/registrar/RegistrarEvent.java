// Paper server stand-in (stubs/, see README): a lifecycle event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public record RegistrarEvent<R>(R registrar) {
}

/*
 * Keeps a single shared map from event class to handler lists and dispatches an event in three
 * groups. Handlers keyed by its exact runtime class run first, then those keyed by its direct
 * superclass, then those keyed by each interface its class itself declares. Handlers within a
 * group run in registration order, and ancestors further up are not visited.
 */
package org.seltanix.rhinitee.client.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    /**
     * Keys are the exact class given to register, and each list keeps insertion order, so
     * registering the same handler twice makes it run twice.
     */
    private final Map<Class<?>, List<Consumer<?>>> handlers = new HashMap<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> eventClass, Consumer<T> handler) {
        handlers.computeIfAbsent(eventClass, k -> new ArrayList<>()).add(handler);
    }

    @SuppressWarnings("unchecked")
    public <T> void callEvent(T event) {
        // Lookup starts from the runtime class, so an event of a subclass never reaches handlers
        // keyed only by its grandparent.
        Class<?> eventClass = event.getClass();

        List<Consumer<?>> eventHandlers = handlers.get(eventClass);
        if (eventHandlers != null) {
            for (Consumer<?> handler : eventHandlers) {
                ((Consumer<T>) handler).accept(event);
            }
        }

        // Handlers registered for the direct superclass
        Class<?> superClass = eventClass.getSuperclass();
        // Object is excluded as a superclass, so Object-keyed handlers are not reached through
        // inheritance.
        if (superClass != null && superClass != Object.class) {
            List<Consumer<?>> superHandlers = handlers.get(superClass);
            if (superHandlers != null) {
                for (Consumer<?> handler : superHandlers) {
                    ((Consumer<T>) handler).accept(event);
                }
            }
        }

        // Handlers registered for directly implemented interfaces
        for (Class<?> iface : eventClass.getInterfaces()) {
            // getInterfaces returns only interfaces declared on the event's own class, not ones
            // inherited, and a handler registered under several matching keys runs once per key.
            List<Consumer<?>> ifaceHandlers = handlers.get(iface);
            if (ifaceHandlers != null) {
                for (Consumer<?> handler : ifaceHandlers) {
                    ((Consumer<T>) handler).accept(event);
                }
            }
        }
    }
}

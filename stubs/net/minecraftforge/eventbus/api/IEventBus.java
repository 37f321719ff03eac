// Stand-in for Forge's IEventBus: listeners registered on a bus hear the events posted on it.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; any other object: its instance ones. */
    void register(Object target);

    /** Listens to every event posted on this bus; a mod's bus carries only its lifecycle event, FMLCommonSetupEvent. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls each listener that takes the event, HIGHEST priority first, until one cancels it; true when cancelled. */
    boolean post(Event event);

    static IEventBus create() {
        return new Bus();
    }

    class Bus implements IEventBus {
        private record Listener(Class<?> type, EventPriority priority, Consumer<Event> call) {}

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        private void add(Class<?> type, EventPriority priority, Consumer<Event> call) {
            listeners.add(new Listener(type, priority, call));
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method method : type.getMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
                Object receiver = statics ? null : target;
                add(method.getParameterTypes()[0], subscribe.priority(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            add(Event.class, EventPriority.NORMAL, event -> listener.accept((T) event));
        }

        @Override
        public boolean post(Event event) {
            for (Listener listener : listeners) {
                if (event.isCanceled()) break;
                if (listener.type().isInstance(event)) listener.call().accept(event);
            }
            return event.isCanceled();
        }
    }
}

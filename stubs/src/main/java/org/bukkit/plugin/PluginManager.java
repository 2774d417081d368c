// Stand-in for Bukkit's PluginManager: the loaded plug-ins by name, their listeners, and the
// calling of @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    public Plugin getPlugin(String name) {
        // Lookup ignores case here; Bukkit matches the plug-in's name exactly.
        return plugins.get(name.toLowerCase());
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    /** Calls onDisable once and drops the plug-in's listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        javaPlugin.setEnabled(false);
        listeners.values().removeIf(owner -> owner == plugin);
        javaPlugin.onDisable();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /** Calls every @EventHandler method whose parameter takes this event. */
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A failing handler ends the whole call here; Bukkit logs the error and
                        // goes on to the next handler.
                        throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}

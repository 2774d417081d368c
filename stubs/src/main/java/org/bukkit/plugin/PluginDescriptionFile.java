// Stand-in for Bukkit's PluginDescriptionFile (Paper's plugin meta): name, version and main class
// from plugin.yml.
package org.bukkit.plugin;

public record PluginDescriptionFile(String getName, String getVersion, String getMain) {
}

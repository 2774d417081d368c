/*
 * Loads chat messages from a language YAML bundled in the plugin jar, chosen by the language the
 * config manager reports. It falls back to the English file, and then to an empty config with a
 * built-in prefix. get and getNoPrefix look up a path, apply placeholder pairs in order and
 * translate '&' colour codes, while getRaw returns the stored text untouched. The config manager
 * must be ready before construction, since the constructor loads at once; reload repeats the same
 * load.
 */
package com.braletor.skullshop.config;

import com.braletor.skullshop.SkullShopPlugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public class Messages {

    private final SkullShopPlugin plugin;
    private YamlConfiguration messagesConfig;
    private String prefix;

    public Messages(SkullShopPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        String lang = plugin.getConfigManager().getLanguage();
        // With a language of "de", this looks for messages_de.yml in the jar.
        String fileName = "messages_" + lang + ".yml";

        InputStream stream = plugin.getResource(fileName);
        if (stream == null) {
            plugin.getLogger().warning("Language file '" + fileName + "' not found, falling back to messages_en.yml");
            stream = plugin.getResource("messages_en.yml");
        }
        if (stream == null) {
            plugin.getLogger().severe("No message file found in plugin jar!");
            // An empty config makes every lookup miss, so get shows the red <<path>> marker
            // instead of failing.
            messagesConfig = new YamlConfiguration();
            prefix = "&8[&6HeadShop&8] ";
            return;
        }

        messagesConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(stream, StandardCharsets.UTF_8));

        // The prefix is translated once here, and get translates it again together with the
        // message text.
        prefix = ChatColor.translateAlternateColorCodes('&',
                messagesConfig.getString("prefix", "&8[&6HeadShop&8] "));
    }

    public void reload() {
        load();
    }

    /**
     * Get a message with prefix and color code translation.
     * Replace placeholders: get("purchase.success", "{target}", name, "{price}", price)
     */
    public String get(String path, String... replacements) {
        String msg = messagesConfig.getString(path);
        if (msg == null) {
            return ChatColor.translateAlternateColorCodes('&', prefix + "&c<<" + path + ">>");
        }
        // Arguments are read as key/value pairs. Stopping at length - 1 drops an unpaired last
        // key, so passing ("{a}") alone changes nothing.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', prefix + msg);
    }

    /**
     * Get a message without prefix, with color code translation.
     */
    public String getNoPrefix(String path, String... replacements) {
        String msg = messagesConfig.getString(path);
        if (msg == null) {
            return ChatColor.translateAlternateColorCodes('&', "&c<<" + path + ">>");
        }
        for (int i = 0; i < replacements.length - 1; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    public String getRaw(String path) {
        String msg = messagesConfig.getString(path);
        // Unlike the other getters, this applies no colour translation and no red marker.
        return msg != null ? msg : "<<" + path + ">>";
    }

    public String getPrefix() {
        return prefix;
    }
}

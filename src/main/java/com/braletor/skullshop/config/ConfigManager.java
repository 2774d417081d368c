package com.braletor.skullshop.config;

import com.braletor.skullshop.SkullShopPlugin;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads and writes config.yml in the plugin's data folder. Each currency sits under
 * economy.<key> (vault, player_points, item) with enabled, price and display_name. Setters save
 * the file at once.
 */
public class ConfigManager {

    private final SkullShopPlugin plugin;

    public ConfigManager(SkullShopPlugin plugin) {
        this.plugin = plugin;
    }

    /** Writes the default config.yml from the jar if the data folder has none, then reads it. */
    public void load() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }

    public void reload() {
        plugin.reloadConfig();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public String getLanguage() {
        return getConfig().getString("language", "en");
    }

    public String getVaultDisplayName() {
        return getConfig().getString("economy.vault.display_name", "vault");
    }

    public String getPlayerPointsDisplayName() {
        return getConfig().getString("economy.player_points.display_name", "player_points");
    }

    public String getItemDisplayName() {
        return getConfig().getString("economy.item.display_name", "item");
    }

    public boolean isEconomyEnabled(String key) {
        return getConfig().getBoolean("economy." + key + ".enabled", false);
    }

    public double getPrice(String key) {
        return getConfig().getDouble("economy." + key + ".price", 0);
    }

    public void setPrice(String key, double price) {
        getConfig().set("economy." + key + ".price", price);
        plugin.saveConfig();
    }

    public void setEconomyEnabled(String key, boolean enabled) {
        getConfig().set("economy." + key + ".enabled", enabled);
        plugin.saveConfig();
    }

    public boolean isAllowOtherPlayers() {
        return getConfig().getBoolean("allow_other_players", true);
    }

    public void setAllowOtherPlayers(boolean allow) {
        getConfig().set("allow_other_players", allow);
        plugin.saveConfig();
    }

    /** The serialized reference item of the item currency, or null when none is set. */
    public Map<String, Object> getReferenceItem() {
        ConfigurationSection section = getConfig().getConfigurationSection("economy.item.reference");
        return section != null ? section.getValues(false) : null;
    }

    public void setReferenceItem(Map<String, Object> item) {
        getConfig().createSection("economy.item.reference", item);
        plugin.saveConfig();
    }
}

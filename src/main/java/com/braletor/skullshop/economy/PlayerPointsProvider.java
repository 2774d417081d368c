/*
 * Wraps the PlayerPoints plugin's API as an EconomyProvider, with points as whole numbers: every
 * amount is cast to int before it is checked, taken or given. The API is looked up lazily through
 * the plugin manager and cached once found. Because of this, the provider becomes available even
 * if PlayerPoints loads after this object is created.
 */
package com.braletor.skullshop.economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlayerPointsProvider implements EconomyProvider {

    private final String displayName;
    private PlayerPointsAPI api;

    public PlayerPointsProvider(String displayName) {
        this.displayName = displayName;
    }

    private PlayerPointsAPI resolveApi() {
        // Once cached, the API is reused without checking the plugin again.
        if (api != null) return api;
        Plugin pp = Bukkit.getPluginManager().getPlugin("PlayerPoints");
        if (pp instanceof PlayerPoints playerPoints) {
            api = playerPoints.getAPI();
        }
        return api;
    }

    @Override
    public String getKey() { return "player_points"; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public boolean isAvailable() { return resolveApi() != null; }

    @Override
    public String getUnavailableReason() { return "PlayerPoints 插件未安装"; }

    @Override
    public boolean hasBalance(Player player, double amount) {
        PlayerPointsAPI resolved = resolveApi();
        if (resolved == null) return false;
        // Truncation means a price of 9.99 asks for only 9 points.
        return resolved.look(player.getUniqueId()) >= (int) amount;
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        PlayerPointsAPI resolved = resolveApi();
        if (resolved == null) return false;
        return resolved.take(player.getUniqueId(), (int) amount);
    }

    @Override
    public boolean deposit(Player player, double amount) {
        PlayerPointsAPI resolved = resolveApi();
        if (resolved == null) return false;
        return resolved.give(player.getUniqueId(), (int) amount);
    }

    public int look(Player player) {
        PlayerPointsAPI resolved = resolveApi();
        if (resolved == null) return 0;
        return resolved.look(player.getUniqueId());
    }
}

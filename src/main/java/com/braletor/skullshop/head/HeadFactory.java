package com.braletor.skullshop.head;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.braletor.skullshop.SkullShopPlugin;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Creates player head ItemStacks from a player's skin using Paper's PlayerProfile API.
 * Supports both online and offline players, and async texture resolution.
 */
public class HeadFactory {

    private final SkullShopPlugin plugin;

    public HeadFactory(SkullShopPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Synchronously resolve a player's profile (may block for texture fetch).
     */
    public PlayerProfile resolveProfile(String playerName) {
        OfflinePlayer offline = Bukkit.getOfflinePlayer(playerName);
        if (offline.isOnline()) {
            // An online player's live profile already carries textures.
            return offline.getPlayer().getPlayerProfile();
        }
        if (offline.hasPlayedBefore()) {
            PlayerProfile p = Bukkit.createProfile(offline.getUniqueId(), playerName);
            // Blocks the calling thread until the lookup finishes; null if it fails.
            if (p != null && p.complete(true, true)) {
                return p;
            }
            return null;
        }
        // Unknown player — look the name up with no UUID, so the lookup finds the real one
        PlayerProfile p = Bukkit.createProfile(null, playerName);
        if (p != null && p.complete(true, true)) {
            return p;
        }
        return null;
    }

    /**
     * Asynchronously resolve a player's profile (fetches textures).
     * The returned future completes on the main thread.
     */
    public CompletableFuture<PlayerProfile> resolveProfileAsync(String playerName) {
        CompletableFuture<PlayerProfile> future = new CompletableFuture<>();

        OfflinePlayer offline = Bukkit.getOfflinePlayer(playerName);
        if (offline.isOnline()) {
            // Online players already have full profiles, no async needed
            future.complete(offline.getPlayer().getPlayerProfile());
            return future;
        }

        // The known UUID if this player was seen before; otherwise none, so the name is looked up.
        UUID uuid = offline.hasPlayedBefore() ? offline.getUniqueId() : null;
        PlayerProfile profile = Bukkit.createProfile(uuid, playerName);
        if (profile == null) {
            future.complete(null);
            return future;
        }

        // Fetch textures on a background thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Online mode, as in resolveProfile, so the textures are fetched too.
                boolean completed = profile.complete(true, true);
                // Both the return value and isComplete must hold, or the result is null.
                if (!completed || !profile.isComplete()) {
                    // Textures couldn't be resolved
                    Bukkit.getScheduler().runTask(plugin, () -> future.complete(null));
                    return;
                }
                // Successfully fetched textures — return the profile to main thread
                Bukkit.getScheduler().runTask(plugin, () -> future.complete(profile));
            } catch (Exception ex) {
                // Exceptions are logged and turned into a null result rather than a failed future.
                plugin.getLogger().warning("Failed to resolve profile for " + playerName + ": " + ex.getMessage());
                Bukkit.getScheduler().runTask(plugin, () -> future.complete(null));
            }
        });

        return future;
    }

    /**
     * Create the buyer's own head (synchronous only).
     */
    public ItemStack createOwnHead(Player player) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setPlayerProfile(player.getPlayerProfile());
        meta.setDisplayName("§r" + player.getName() + "'s Head");
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Create a head from a pre-resolved profile with a given display name.
     */
    public ItemStack createHeadFromProfile(PlayerProfile profile, String displayName) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setPlayerProfile(profile);
        meta.setDisplayName("§r" + displayName + "'s Head");
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Create a head for the given player name (synchronous only).
     */
    public ItemStack createPlayerHead(String playerName) {
        PlayerProfile profile = resolveProfile(playerName);
        if (profile == null) return null;
        return createHeadFromProfile(profile, playerName);
    }

    /**
     * Asynchronous version: create a head for any player (online or offline).
     */
    public CompletableFuture<ItemStack> createPlayerHeadAsync(String playerName) {
        // Runs on whichever thread completes the future: the caller for online players, the main
        // thread otherwise.
        return resolveProfileAsync(playerName).thenApply(profile -> {
            if (profile == null) return null;
            return createHeadFromProfile(profile, playerName);
        });
    }
}

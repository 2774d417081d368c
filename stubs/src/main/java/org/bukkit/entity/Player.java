// Stand-in for Bukkit's Player: an online player with an inventory, an open screen and a place
// in the world; what it is sent and hears goes to the server console.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player implements OfflinePlayer, CommandSender {

    private final String name;
    private final UUID id;
    private final boolean op;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    /** What the player sees with no screen open: the 2x2 crafting grid and its result. */
    private final InventoryView ownView = new InventoryView(new Inventory(5, "Crafting"), inventory);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private InventoryView view = ownView;
    private boolean online = true;

    public Player(String name, UUID id, boolean op, Location location) {
        this.name = name;
        this.id = id;
        this.op = op;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** A permission set for this player wins; then an op has all; then the plugin.yml default. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : op || Bukkit.getServer().isDefaultPermission(permission);
    }

    public void addAttachment(Plugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] (sound " + sound + ")");
    }

    /** The live profile of an online player is complete. */
    public PlayerProfile getPlayerProfile() {
        PlayerProfile profile = new PlayerProfile(id, name);
        profile.complete(true, true);
        return profile;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** An open screen is closed first, with its close event. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, inventory);
        return view;
    }

    public void closeInventory() {
        if (view != ownView) {
            InventoryView closed = view;
            view = ownView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }
}

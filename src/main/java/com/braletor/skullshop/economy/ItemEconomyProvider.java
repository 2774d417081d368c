/*
 * Treats physical items as currency: a reference ItemStack, deserialized from the config manager's
 * map, defines the coin, and any inventory stack that isSimilar to it counts. Amounts arrive as
 * doubles and are truncated to whole items. hasBalance counts matching stacks across the whole
 * inventory, and withdraw takes from slots in index order until the amount is met. deposit adds
 * single clones of the reference and drops whatever does not fit at the player's feet.
 * loadReferenceItem must be called again after the stored item changes, because the reference is
 * cached.
 */
package com.braletor.skullshop.economy;

import com.braletor.skullshop.SkullShopPlugin;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Item-based economy using a reference ItemStack.
 * Items count as currency if they are similar to the reference item.
 */
public class ItemEconomyProvider implements EconomyProvider {

    private final SkullShopPlugin plugin;
    private final String displayName;
    /**
     * Null when unset or unreadable; isAvailable and matches both treat null as no currency.
     */
    private ItemStack referenceItem;

    public ItemEconomyProvider(SkullShopPlugin plugin, String displayName) {
        this.plugin = plugin;
        this.displayName = displayName;
        loadReferenceItem();
    }

    /** Reload reference item from config. */
    public void loadReferenceItem() {
        Map<String, Object> data = plugin.getConfigManager().getReferenceItem();
        if (data != null && !data.isEmpty()) {
            try {
                // A bad map leaves the provider unavailable rather than throwing out of the
                // constructor.
                referenceItem = ItemStack.deserialize(data);
                plugin.getLogger().info("Item reference loaded: " + getDescription());
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to deserialize reference item: " + e.getMessage() +
                        " — data keys: " + data.keySet());
                referenceItem = null;
            }
        } else {
            plugin.getLogger().info("Item reference: not set (map is " + (data == null ? "null" : "empty") + ")");
            referenceItem = null;
        }
    }

    @Override
    public String getKey() { return "item"; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public boolean isAvailable() {
        return referenceItem != null && referenceItem.getType() != Material.AIR;
    }

    @Override
    public String getUnavailableReason() { return "未设置参考物品 (请使用 /ss setitem)"; }

    public String getDescription() {
        if (referenceItem == null) return "none";
        if (referenceItem.hasItemMeta() && referenceItem.getItemMeta().hasDisplayName()) {
            return referenceItem.getItemMeta().getDisplayName();
        }
        return referenceItem.getType().name();
    }

    public ItemStack getReferenceItem() {
        return referenceItem;
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        if (!isAvailable()) return false;
        // The cast truncates, so a price of 2.9 needs only 2 items. A negative amount always
        // passes, since the count can never be below zero.
        int needed = (int) amount;
        int count = countMatchingItems(player);
        return count >= needed;
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        if (!isAvailable()) return false;
        int remaining = (int) amount;
        PlayerInventory inv = player.getInventory();

        // Example: 5 are needed, slot 0 holds 3 and slot 7 holds 4. Slot 0 is emptied and cleared,
        // slot 7 drops to 2, remaining reaches 0 and the loop stops.
        for (int i = 0; i < inv.getSize() && remaining > 0; i++) {
            ItemStack item = inv.getItem(i);
            if (matches(item)) {
                int take = Math.min(item.getAmount(), remaining);
                item.setAmount(item.getAmount() - take);
                remaining -= take;
                if (item.getAmount() <= 0) {
                    inv.setItem(i, null);
                }
            }
        }

        // Returns false when the inventory held fewer matching items than the amount.
        return remaining <= 0;
    }

    @Override
    public boolean deposit(Player player, double amount) {
        if (!isAvailable()) return false;
        int give = (int) amount;
        int given = 0;

        for (int i = 0; i < give; i++) {
            // Each pass adds one clone of amount 1, so the reference's own stack size never
            // matters and addItem merges the units into stacks.
            ItemStack single = referenceItem.clone();
            single.setAmount(1);
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(single);
            if (overflow.isEmpty()) {
                given++;
            } else {
                // Drop overflow at player location
                for (ItemStack drop : overflow.values()) {
                    // Items that don't fit are dropped at the player's location, so such a unit
                    // still counts as given.
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
                given++;
            }
        }

        return given > 0;
    }

    /** Count how many items in player's inventory match the reference */
    public int countMatchingItems(Player player) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (matches(item)) {
                count += item.getAmount();
            }
        }
        return count;
    }

    private boolean matches(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        if (referenceItem == null) return false;
        return referenceItem.isSimilar(item);
    }
}

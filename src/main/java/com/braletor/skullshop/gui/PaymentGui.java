/*
 * Shows a 27-slot chest where a player picks how to pay for a named player's head, with a preview
 * head in slot 4 and one icon per available provider in slots 11, 13 and 15. The constructor draws
 * the placeholder and provider icons, then starts an async profile lookup whose result replaces
 * the preview on the main thread. open registers the inventory with the plugin so that clicks
 * reach handleClick. handleClick maps the clicked slot back to a provider key and hands off to
 * QuantityGui, passing this GUI and the shared HeadFactory.
 */
package com.braletor.skullshop.gui;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.braletor.skullshop.SkullShopPlugin;
import com.braletor.skullshop.config.Messages;
import com.braletor.skullshop.economy.EconomyProvider;
import com.braletor.skullshop.economy.ItemEconomyProvider;
import com.braletor.skullshop.head.HeadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Payment selection GUI — 27 slots.
 */
public class PaymentGui {

    private final Player player;
    private final String targetName;
    private final Inventory inventory;
    private final SkullShopPlugin plugin;
    private final HeadFactory headFactory;
    /**
     * Set on the main thread once the lookup finds a profile; open uses it to draw a preview that
     * arrived while another screen was showing.
     */
    private PlayerProfile resolvedProfile;

    private static final int PREVIEW_SLOT = 4;
    private static final int[] PAYMENT_SLOTS = {11, 13, 15};

    public PaymentGui(SkullShopPlugin plugin, Player player, String targetName) {
        this.plugin = plugin;
        this.player = player;
        this.targetName = targetName;
        this.headFactory = new HeadFactory(plugin);
        // The title comes from gui.payment_title, without the prefix.
        this.inventory = Bukkit.createInventory(player, 27,
                plugin.getMessages().getNoPrefix("gui.payment_title"));

        build();
        startProfileLoad();
    }

    public void open() {
        plugin.registerGui(inventory, this);
        // A profile that came in while another screen was open is drawn now.
        if (resolvedProfile != null) updatePreview(resolvedProfile);
        player.openInventory(inventory);
    }

    private void build() {
        Messages messages = plugin.getMessages();
        inventory.clear();

        // Placeholder preview head
        ItemStack placeholder = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) placeholder.getItemMeta();
        sm.setDisplayName("§e" + targetName + " §7(加载中...)");
        placeholder.setItemMeta(sm);
        inventory.setItem(PREVIEW_SLOT, placeholder);

        // Icons are placed in iteration order: the first provider goes to slot 11, the second to
        // 13 and the third to 15. handleClick walks the same map to read slots back, so both calls
        // must see the providers in the same order.
        Map<String, EconomyProvider> providers = plugin.getAvailableProviders();
        int i = 0;
        for (Map.Entry<String, EconomyProvider> entry : providers.entrySet()) {
            String key = entry.getKey();
            EconomyProvider provider = entry.getValue();
            double price = plugin.getConfigManager().getPrice(key);
            // Formatting depends on the key: for vault, 12.5 shows "12.50"; for player_points,
            // 12.5 shows "12"; for item, 3 shows "3 × " plus the configured item name.
            String priceStr = formatPrice(key, price);

            ItemStack item = getIconItem(key);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§r" + provider.getDisplayName());

            List<String> lore = new ArrayList<>();
            lore.add(messages.getNoPrefix("gui.price_lore", "{price}", priceStr));
            lore.add("");
            lore.add(messages.getNoPrefix("gui.click_to_select"));
            meta.setLore(lore);
            item.setItemMeta(meta);

            inventory.setItem(PAYMENT_SLOTS[i], item);
            i++;
        }
    }

    private void startProfileLoad() {
        // Viewing one's own head needs no lookup, so the player's own profile is drawn at once.
        // The name match is case-sensitive.
        if (targetName.equals(player.getName())) {
            updatePreview(player.getPlayerProfile());
            return;
        }

        // The future may complete off the main thread, so inventory edits go back through runTask.
        // The preview is updated now only if this GUI is still the open top inventory, else when it
        // opens again. The not-found head is set without that check.
        headFactory.resolveProfileAsync(targetName).thenAccept(profile -> {
            if (profile != null) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    resolvedProfile = profile;
                    // Comparing the top inventory checks that this GUI is still open; otherwise
                    // the stored profile is applied later in open.
                    if (player.getOpenInventory().getTopInventory().equals(inventory)) {
                        updatePreview(profile);
                    }
                });
            } else {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    ItemStack error = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta sm = (SkullMeta) error.getItemMeta();
                    sm.setDisplayName("§c" + targetName + " §7(未找到)");
                    error.setItemMeta(sm);
                    inventory.setItem(PREVIEW_SLOT, error);
                });
            }
        });
    }

    private void updatePreview(PlayerProfile profile) {
        ItemStack preview = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) preview.getItemMeta();
        sm.setPlayerProfile(profile);
        sm.setDisplayName("§e" + targetName);
        preview.setItemMeta(sm);
        inventory.setItem(PREVIEW_SLOT, preview);
    }

    private ItemStack getIconItem(String key) {
        return switch (key) {
            case "vault" -> new ItemStack(Material.GOLD_INGOT);
            case "player_points" -> new ItemStack(Material.EMERALD);
            case "item" -> {
                EconomyProvider p = plugin.getEconomyProvider("item");
                if (p instanceof ItemEconomyProvider item) {
                    ItemStack ref = item.getReferenceItem();
                    // A clone keeps the icon from sharing the provider's reference stack, whose
                    // meta build then overwrites with the name and lore.
                    if (ref != null) yield ref.clone();
                }
                // A diamond is shown when no reference item is set.
                yield new ItemStack(Material.DIAMOND);
            }
            default -> new ItemStack(Material.PAPER);
        };
    }

    private String formatPrice(String key, double price) {
        return switch (key) {
            case "vault" -> String.format("%.2f", price);
            case "player_points" -> String.valueOf((int) price);
            case "item" -> (int) price + " × " + plugin.getConfigManager().getItemDisplayName();
            default -> String.valueOf(price);
        };
    }

    public void handleClick(InventoryClickEvent event) {
        // Cancelling first stops the player from taking any item out, whatever slot was clicked.
        event.setCancelled(true);
        // Raw slots 0–26 belong to this chest, so clicks in the player's own inventory never match
        // a payment slot.
        int slot = event.getRawSlot();

        Map<String, EconomyProvider> providers = plugin.getAvailableProviders();
        int i = 0;
        for (String key : providers.keySet()) {
            if (slot == PAYMENT_SLOTS[i]) {
                QuantityGui quantityGui = new QuantityGui(plugin, player, targetName,
                        key, headFactory, this);
                quantityGui.open();
                return;
            }
            i++;
        }
    }
}

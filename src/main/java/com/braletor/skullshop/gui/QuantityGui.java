/*
 * Builds a three-row chest view that offers one target player's head in three bundle sizes for one
 * payment key, then charges the buyer and hands out heads when a bundle button is clicked. The
 * constructor draws the currency icon, the back arrow and placeholder buttons, then starts loading
 * the target's profile. Once the profile arrives, the buttons are redrawn as heads. open()
 * registers the inventory with the plugin together with this object before showing it. handleClick
 * checks funds and the loaded profile before it withdraws, delivers the heads and redraws the
 * buttons. resolvedProfile is the state shared between the load callback, the button drawing and
 * the click handling.
 */
package com.braletor.skullshop.gui;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.braletor.skullshop.SkullShopPlugin;
import com.braletor.skullshop.config.Messages;
import com.braletor.skullshop.economy.EconomyProvider;
import com.braletor.skullshop.economy.ItemEconomyProvider;
import com.braletor.skullshop.economy.PlayerPointsProvider;
import com.braletor.skullshop.economy.VaultEconomyProvider;
import com.braletor.skullshop.head.HeadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Second-level GUI for selecting quantity after choosing a payment method.
 * Supports x1, x8, x64 quantity options.
 */
public class QuantityGui {

    // Layout constants
    private static final int CURRENCY_SLOT = 4;
    /**
     * Parallel to QUANTITIES: index i pairs a slot with an amount (slot 11 gives 1, 13 gives 8, 15
     * gives 64); both loops run over QUANTITY_SLOTS.length, so the two arrays must stay the same
     * length.
     */
    private static final int[] QUANTITY_SLOTS = {11, 13, 15};
    private static final int[] QUANTITIES = {1, 8, 64};
    /**
     * With 9 slots per row, the third row is 18 to 26 and 22 is its middle; CURRENCY_SLOT 4 is the
     * middle of the first row.
     */
    private static final int BACK_SLOT = 22;   // bottom center

    private final SkullShopPlugin plugin;
    private final Player player;
    private final String targetName;
    private final String economyKey;
    private final HeadFactory headFactory;
    private final PaymentGui parent;
    private final Inventory inventory;

    /**
     * Stays null until a profile is loaded; while null the buttons are glass panes and clicks are
     * refused with the still-loading message.
     */
    private PlayerProfile resolvedProfile;

    public QuantityGui(SkullShopPlugin plugin, Player player, String targetName,
                       String economyKey, HeadFactory headFactory, PaymentGui parent) {
        this.plugin = plugin;
        this.player = player;
        this.targetName = targetName;
        this.economyKey = economyKey;
        this.headFactory = headFactory;
        this.parent = parent;

        String title = plugin.getMessages().getNoPrefix("gui.quantity_title",
                "{player}", targetName);
        // A title longer than 32 characters keeps only its first 32.
        if (title.length() > 32) title = title.substring(0, 32);

        // 27 slots make three rows; the raw slots 0 to 26 of this view are the only ones
        // handleClick matches.
        this.inventory = Bukkit.createInventory(player, 27, title);
        // Static items and the loading buttons come first; startProfileLoad redraws the buttons as
        // heads once the profile is there, straight away when buying one's own head.
        buildStatic();
        buildQuantityButtons();
        startProfileLoad();
    }

    public void open() {
        plugin.registerGui(inventory, this);
        player.openInventory(inventory);
    }

    private void buildStatic() {
        Messages messages = plugin.getMessages();
        EconomyProvider provider = plugin.getEconomyProvider(economyKey);
        // Unit price for one head; the icon shows this, not a bundle total.
        double price = plugin.getConfigManager().getPrice(economyKey);

        // Currency display item
        ItemStack currencyItem;
        // Picks the icon by payment key; for the item economy the reference item is cloned so the
        // display name set below changes only the copy.
        switch (economyKey) {
            case "vault" -> currencyItem = new ItemStack(Material.GOLD_INGOT);
            case "player_points" -> currencyItem = new ItemStack(Material.EMERALD);
            case "item" -> {
                if (provider instanceof ItemEconomyProvider ie) {
                    ItemStack ref = ie.getReferenceItem();
                    currencyItem = ref != null ? ref.clone() : new ItemStack(Material.DIAMOND);
                } else {
                    currencyItem = new ItemStack(Material.DIAMOND);
                }
            }
            default -> currencyItem = new ItemStack(Material.PAPER);
        }
        ItemMeta cm = currencyItem.getItemMeta();
        cm.setDisplayName("§e" + provider.getDisplayName() + " §7- " + formatPrice(price));
        currencyItem.setItemMeta(cm);
        inventory.setItem(CURRENCY_SLOT, currencyItem);

        // Back button
        ItemStack backBtn = new ItemStack(Material.ARROW);
        ItemMeta bm = backBtn.getItemMeta();
        bm.setDisplayName(messages.getNoPrefix("gui.back"));
        backBtn.setItemMeta(bm);
        inventory.setItem(BACK_SLOT, backBtn);
    }

    /**
     * Build the quantity buttons. If profile is loaded, show skull preview; otherwise colored glass.
     */
    private void buildQuantityButtons() {
        Messages messages = plugin.getMessages();
        EconomyProvider provider = plugin.getEconomyProvider(economyKey);
        double unitPrice = plugin.getConfigManager().getPrice(economyKey);

        for (int i = 0; i < QUANTITY_SLOTS.length; i++) {
            int qty = QUANTITIES[i];
            // For example, a unit price of 2.5 with the x64 button gives 160.0.
            double totalPrice = unitPrice * qty;
            // With no provider canAfford is false, so every button shows as unaffordable.
            boolean canAfford = provider != null && provider.hasBalance(player, totalPrice);

            ItemStack button;
            if (resolvedProfile != null) {
                // Show a skull preview with quantity
                button = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta sm = (SkullMeta) button.getItemMeta();
                sm.setPlayerProfile(resolvedProfile);
                sm.setDisplayName("§a×" + qty + " " + targetName + "'s Head");
                List<String> lore = new ArrayList<>();
                lore.add(messages.getNoPrefix("gui.price_lore", "{price}", formatPrice(unitPrice)));
                lore.add(messages.getNoPrefix("gui.total_price_lore", "{total}", formatPrice(totalPrice)));
                lore.add("");
                // The balance text comes from formatBalance, which gives "?" for provider types it
                // does not know.
                lore.add(messages.getNoPrefix("gui.balance_lore", "{balance}", formatBalance(provider)));
                // The closing line tells the player either that funds are short or to click to
                // buy, matching the hasBalance check just made.
                if (!canAfford) {
                    lore.add("");
                    lore.add(messages.getNoPrefix("gui.insufficient"));
                } else {
                    lore.add("");
                    lore.add(messages.getNoPrefix("gui.click_to_buy"));
                }
                sm.setLore(lore);
                button.setItemMeta(sm);
            } else {
                // Loading placeholder — colored glass
                button = new ItemStack(canAfford ? Material.LIME_STAINED_GLASS_PANE
                        : Material.RED_STAINED_GLASS_PANE);
                ItemMeta meta = button.getItemMeta();
                meta.setDisplayName("§a×" + qty);
                List<String> lore = new ArrayList<>();
                lore.add(messages.getNoPrefix("gui.price_lore", "{price}", formatPrice(unitPrice)));
                lore.add(messages.getNoPrefix("gui.total_price_lore", "{total}", formatPrice(totalPrice)));
                lore.add("");
                lore.add(messages.getNoPrefix("gui.loading"));
                meta.setLore(lore);
                button.setItemMeta(meta);
            }

            inventory.setItem(QUANTITY_SLOTS[i], button);
        }
    }

    private void startProfileLoad() {
        // Buying one's own head needs no lookup: the buyer's profile is used and the buttons are
        // redrawn before the constructor returns.
        if (targetName.equals(player.getName())) {
            resolvedProfile = player.getPlayerProfile();
            buildQuantityButtons();
            return;
        }

        // A null result leaves the glass placeholders in place, and clicks keep getting the
        // still-loading message.
        headFactory.resolveProfileAsync(targetName).thenAccept(profile -> {
            if (profile != null) {
                resolvedProfile = profile;
                // Redraws on the main thread, and only if this view is still the player's top
                // inventory, so a closed or replaced view is not written to; resolvedProfile is
                // still kept either way.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (player.getOpenInventory().getTopInventory().equals(inventory)) {
                        buildQuantityButtons();
                    }
                });
            }
        });
    }

    public void handleClick(InventoryClickEvent event) {
        // Every click routed here is cancelled, so no item can be taken out of the view.
        event.setCancelled(true);
        int slot = event.getRawSlot();

        // Back button
        if (slot == BACK_SLOT) {
            parent.open();
            return;
        }

        // Quantity buttons
        int quantity = -1;
        // Maps the raw slot to its amount; quantity stays -1 for any other slot, including the
        // currency icon and the player's own inventory.
        for (int i = 0; i < QUANTITY_SLOTS.length; i++) {
            if (slot == QUANTITY_SLOTS[i]) {
                quantity = QUANTITIES[i];
                break;
            }
        }
        if (quantity < 0) return;

        EconomyProvider provider = plugin.getEconomyProvider(economyKey);
        if (provider == null) {
            player.sendMessage(plugin.getMessages().get("purchase.economy_disabled", "{name}", economyKey));
            return;
        }

        double unitPrice = plugin.getConfigManager().getPrice(economyKey);
        double totalPrice = unitPrice * quantity;

        // Funds are checked before the profile, so a player who cannot pay gets the insufficient
        // message even while the profile is still loading.
        if (!provider.hasBalance(player, totalPrice)) {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 1f, 1f);
            player.sendMessage(plugin.getMessages().get("purchase.insufficient",
                    "{price}", formatPrice(totalPrice), "{balance}", formatBalance(provider),
                    "{name}", provider.getDisplayName()));
            return;
        }

        // Still loading profile
        if (resolvedProfile == null) {
            player.sendMessage(plugin.getMessages().get("gui.still_loading"));
            return;
        }

        // Withdrawal can still fail after hasBalance passed, and the same insufficient message is
        // sent.
        if (!provider.withdraw(player, totalPrice)) {
            player.sendMessage(plugin.getMessages().get("purchase.insufficient",
                    "{price}", formatPrice(totalPrice), "{balance}", formatBalance(provider),
                    "{name}", provider.getDisplayName()));
            return;
        }

        // Create and give heads
        ItemStack head = headFactory.createHeadFromProfile(resolvedProfile, targetName);
        head.setAmount(1);
        int given = 0;
        // Heads are added one at a time; addItem returns what did not fit, which is dropped at the
        // player's location, so given always ends equal to quantity.
        for (int i = 0; i < quantity; i++) {
            ItemStack single = head.clone();
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(single);
            if (!overflow.isEmpty()) {
                for (ItemStack drop : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
            given++;
        }

        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.MASTER, 1f, 1f);
        player.sendMessage(plugin.getMessages().get("gui.purchase_success",
                "{player}", targetName, "{amount}", String.valueOf(given)));

        // Refresh balance display
        buildQuantityButtons();
    }

    /**
     * For example, 12.5 gives "12.50" for vault, 12.9 gives "12" for player_points because the
     * cast truncates, 3.0 gives "3 × " plus the configured item name for item, and other keys use
     * Double.toString.
     */
    private String formatPrice(double price) {
        return switch (economyKey) {
            case "vault" -> String.format("%.2f", price);
            case "player_points" -> String.valueOf((int) price);
            case "item" -> (int) price + " × " + plugin.getConfigManager().getItemDisplayName();
            default -> String.valueOf(price);
        };
    }

    /**
     * Each known provider type reports its balance in its own way; vault uses the provider's own
     * format.
     */
    private String formatBalance(EconomyProvider provider) {
        if (provider instanceof VaultEconomyProvider vault) {
            return vault.format(vault.getBalance(player));
        } else if (provider instanceof PlayerPointsProvider points) {
            return String.valueOf(points.look(player));
        } else if (provider instanceof ItemEconomyProvider item) {
            return String.valueOf(item.countMatchingItems(player));
        }
        return "?";
    }
}

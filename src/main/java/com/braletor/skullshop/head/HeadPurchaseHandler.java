/*
 * Sells player heads without the GUI. purchaseDirect runs a fixed order of steps: it checks
 * whether heads of other players may be bought, looks up the payment provider and checks funds,
 * builds the head synchronously, withdraws, then delivers. Each failure sends a message and
 * returns false before anything is charged, except a failed withdrawal, which also returns false.
 * purchase is the single-head form of purchaseDirect.
 */
package com.braletor.skullshop.head;

import com.braletor.skullshop.SkullShopPlugin;
import com.braletor.skullshop.config.Messages;
import com.braletor.skullshop.economy.EconomyProvider;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Core logic for purchasing player heads.
 * Handles validation, economy withdrawal, and head creation/delivery.
 */
public class HeadPurchaseHandler {

    private final SkullShopPlugin plugin;
    /**
     * Payment providers keyed by economy key; a missing key means that economy is disabled.
     */
    private final Map<String, EconomyProvider> economyProviders;
    private final HeadFactory headFactory;

    public HeadPurchaseHandler(SkullShopPlugin plugin,
                               Map<String, EconomyProvider> economyProviders) {
        this.plugin = plugin;
        this.economyProviders = economyProviders;
        // This handler builds its own HeadFactory rather than sharing one.
        this.headFactory = new HeadFactory(plugin);
    }

    /**
     * Purchase a player head in a specific quantity.
     * The target name may be null or empty for the buyer's own head.
     */
    public boolean purchaseDirect(Player buyer, String targetName, String economyKey, int quantity) {
        Messages messages = plugin.getMessages();

        // Names compare ignoring case, so "Steve" buying "steve" counts as the buyer's own head; a
        // null or empty name also counts as own head and always passes.
        if (targetName != null && !targetName.isEmpty()
                && !targetName.equalsIgnoreCase(buyer.getName())
                && !plugin.getConfigManager().isAllowOtherPlayers()) {
            buyer.sendMessage(messages.get("purchase.other_players_disabled"));
            return false;
        }

        EconomyProvider provider = economyProviders.get(economyKey);
        if (provider == null) {
            buyer.sendMessage(messages.get("purchase.economy_disabled", "{name}", economyKey));
            return false;
        }

        double unitPrice = plugin.getConfigManager().getPrice(economyKey);
        // For example, a unit price of 1.5 with quantity 8 gives 12.0.
        double totalPrice = unitPrice * quantity;

        if (!provider.hasBalance(buyer, totalPrice)) {
            buyer.playSound(buyer.getLocation(), Sound.ENTITY_VILLAGER_NO,
                    SoundCategory.MASTER, 1f, 1f);
            // The balance placeholder is always "?" here.
            buyer.sendMessage(messages.get("purchase.insufficient",
                    "{price}", formatPrice(economyKey, totalPrice), "{balance}", "?",
                    "{name}", provider.getDisplayName()));
            return false;
        }

        // Resolve head (use the buyer directly for their own head)
        String effectiveName = targetName;
        ItemStack head;
        // The buyer's own head needs no lookup; for a named target, createPlayerHead resolves the
        // profile on the calling thread and may block while the profile is completed.
        if (effectiveName == null || effectiveName.isEmpty()) {
            head = headFactory.createOwnHead(buyer);
            effectiveName = buyer.getName();
        } else {
            head = headFactory.createPlayerHead(targetName);
            if (head == null) {
                buyer.sendMessage(messages.get("purchase.player_not_found", "{player}", targetName));
                return false;
            }
        }

        // Withdrawal comes only after the head exists, so an unknown player name costs nothing.
        if (!provider.withdraw(buyer, totalPrice)) {
            buyer.sendMessage(messages.get("purchase.insufficient",
                    "{price}", formatPrice(economyKey, totalPrice), "{balance}", "?",
                    "{name}", provider.getDisplayName()));
            return false;
        }

        head.setAmount(1);
        int given = 0;
        // Each head is added separately, and any that do not fit are dropped at the buyer's
        // location, so given always ends equal to quantity.
        for (int i = 0; i < quantity; i++) {
            ItemStack single = head.clone();
            HashMap<Integer, ItemStack> overflow = buyer.getInventory().addItem(single);
            if (!overflow.isEmpty()) {
                for (ItemStack drop : overflow.values()) {
                    buyer.getWorld().dropItemNaturally(buyer.getLocation(), drop);
                }
            }
            given++;
        }

        buyer.playSound(buyer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP,
                SoundCategory.MASTER, 1f, 1f);
        buyer.sendMessage(messages.get("gui.purchase_success",
                "{player}", effectiveName, "{amount}", String.valueOf(given)));

        return true;
    }

    public boolean purchase(Player buyer, String targetName, String economyKey) {
        return purchaseDirect(buyer, targetName, economyKey, 1);
    }

    /**
     * Formats the price the same way as the quantity GUI; player_points and item amounts are
     * truncated to whole numbers.
     */
    private String formatPrice(String economyKey, double price) {
        return switch (economyKey) {
            case "vault" -> String.format("%.2f", price);
            case "player_points" -> String.valueOf((int) price);
            case "item" -> (int) price + " × " + plugin.getConfigManager().getItemDisplayName();
            default -> String.valueOf(price);
        };
    }
}

/*
 * Main plugin class: on enable it loads the config and messages, builds the economy providers,
 * creates the purchase handler with the shared provider map, and registers the /headshop command
 * and this class as an event listener. Shop GUIs register their inventory through registerGui.
 * While that inventory stays open, this class cancels every click in it and hands clicks on
 * non-empty slots to the PaymentGui or QuantityGui that owns it. Closing the inventory drops its
 * entry. The provider map is cleared and refilled in place whenever providers are rebuilt, so the
 * map object handed out never changes.
 */
package com.braletor.skullshop;

import com.braletor.skullshop.command.SkullShopCommand;
import com.braletor.skullshop.command.SkullShopTabCompleter;
import com.braletor.skullshop.config.ConfigManager;
import com.braletor.skullshop.config.Messages;
import com.braletor.skullshop.economy.EconomyProvider;
import com.braletor.skullshop.economy.ItemEconomyProvider;
import com.braletor.skullshop.economy.PlayerPointsProvider;
import com.braletor.skullshop.economy.VaultEconomyProvider;
import com.braletor.skullshop.gui.PaymentGui;
import com.braletor.skullshop.gui.QuantityGui;
import com.braletor.skullshop.head.HeadPurchaseHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class SkullShopPlugin extends JavaPlugin implements Listener {

    /**
     * Set at the start of onEnable, so it is null until the plugin has started enabling.
     */
    private static SkullShopPlugin instance;

    private ConfigManager configManager;
    private Messages messages;
    /**
     * Insertion order is fixed as vault, player_points, item, and getAvailableProviders and every
     * listing built from it follow that order.
     */
    private final Map<String, EconomyProvider> economyProviders = new LinkedHashMap<>();
    private HeadPurchaseHandler headPurchaseHandler;

    /**
     * Maps each open shop inventory to the GUI object that created it. ConcurrentHashMap rejects
     * null keys and values, so registering a null inventory or GUI throws.
     */
    private final Map<Inventory, Object> activeGuis = new ConcurrentHashMap<>();

    public static SkullShopPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned before anything else, so objects built later in this method can already reach
        // the plugin through getInstance.
        instance = this;

        // Load config
        try {
            configManager = new ConfigManager(this);
            configManager.load();
            messages = new Messages(this);
            getLogger().info(messages.getRaw("plugin.config_loaded"));
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to load config!", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Init economy providers
        initEconomyProviders();

        // Init purchase handler
        headPurchaseHandler = new HeadPurchaseHandler(this, economyProviders);

        // Register commands
        Objects.requireNonNull(getCommand("headshop")).setExecutor(new SkullShopCommand(this));
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // requireNonNull makes enabling fail at once instead of failing later.
        Objects.requireNonNull(getCommand("headshop")).setTabCompleter(new SkullShopTabCompleter(this));

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        // The console has no colour rendering, so both '&' codes and section-sign codes are
        // removed before logging.
        getLogger().info(stripColors(messages.get("plugin.enabled", "{version}", getPluginMeta().getVersion())));
    }

    @Override
    public void onDisable() {
        // Forget all tracked GUIs
        activeGuis.clear();

        // Drop economy providers
        economyProviders.clear();

        // Messages are unset when enabling failed to load the config.
        if (messages != null) {
            getLogger().info(stripColors(messages.getRaw("plugin.disabled")));
        }
    }

    // ==================== GUI Event Handlers ====================

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Find which GUI this inventory belongs to
        Object gui = activeGuis.get(event.getInventory());
        // Only inventories added through registerGui are intercepted; clicks in any other
        // inventory are left untouched.
        if (gui == null) return;

        // Cancel every click inside a tracked GUI
        event.setCancelled(true);

        // Ignore clicks on empty slots
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) {
            // The click is already cancelled at this point, so empty slots stay inert but are not
            // passed on.
            return;
        }

        // Delegate to the appropriate GUI handler
        if (gui instanceof PaymentGui paymentGui) {
            // A registered GUI of any other type still has its clicks cancelled but gets no
            // handler call.
            paymentGui.handleClick(event);
        } else if (gui instanceof QuantityGui quantityGui) {
            quantityGui.handleClick(event);
        }
    }

    /**
     * Removing the entry on close keeps the map from holding finished GUIs; a GUI that reopens its
     * inventory has to register it again.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Clean up when inventory is closed
        activeGuis.remove(event.getInventory());
    }

    /**
     * Call with the inventory a GUI is about to show; a later call with the same inventory
     * replaces the previous owner.
     */
    public void registerGui(Inventory inventory, Object gui) {
        activeGuis.put(inventory, gui);
    }

    // ==================== Economy Provider Init ====================

    private void initEconomyProviders() {
        // The same map is emptied and refilled rather than replaced, so anyone holding the result
        // of getEconomyProviders sees the new provider instances.
        economyProviders.clear();

        // Vault
        VaultEconomyProvider vault = new VaultEconomyProvider(configManager.getVaultDisplayName());
        economyProviders.put("vault", vault);
        // Each provider is registered even when unavailable; availability is only logged here and
        // filtered later by getAvailableProviders.
        getLogger().info("Economy provider: Vault" + (vault.isAvailable() ? " ✓" : " (" + vault.getUnavailableReason() + ")"));

        // PlayerPoints
        PlayerPointsProvider points = new PlayerPointsProvider(configManager.getPlayerPointsDisplayName());
        economyProviders.put("player_points", points);
        getLogger().info("Economy provider: PlayerPoints" + (points.isAvailable() ? " ✓" : " (" + points.getUnavailableReason() + ")"));

        // Item
        ItemEconomyProvider item = new ItemEconomyProvider(this, configManager.getItemDisplayName());
        economyProviders.put("item", item);
        getLogger().info("Economy provider: Item" + (item.isAvailable() ? " ✓ (" + item.getDescription() + ")" : " (" + item.getUnavailableReason() + ")"));
    }

    // ==================== Getters ====================

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Messages getMessages() {
        return messages;
    }

    public Map<String, EconomyProvider> getEconomyProviders() {
        return economyProviders;
    }

    /**
     * Builds a new map holding only providers that are both enabled in config and available. For
     * example, if Vault is enabled in config but reports unavailable, only player_points and item
     * can appear.
     */
    public Map<String, EconomyProvider> getAvailableProviders() {
        Map<String, EconomyProvider> available = new LinkedHashMap<>();
        for (Map.Entry<String, EconomyProvider> entry : economyProviders.entrySet()) {
            if (configManager.isEconomyEnabled(entry.getKey()) && entry.getValue().isAvailable()) {
                available.put(entry.getKey(), entry.getValue());
            }
        }
        return available;
    }

    /**
     * Returns null for an unknown key, which callers use to test whether a word names an economy.
     */
    public EconomyProvider getEconomyProvider(String key) {
        return economyProviders.get(key);
    }

    public HeadPurchaseHandler getHeadPurchaseHandler() {
        return headPurchaseHandler;
    }

    /**
     * Builds fresh provider instances, so display names changed in config take effect.
     */
    public void reloadEconomyProviders() {
        initEconomyProviders();
    }

    // ==================== Utils ====================

    private static String stripColors(String text) {
        // Null becomes an empty string so the logger never receives null.
        if (text == null) return "";
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
    }
}

/*
 * Executes /headshop: the first argument, lower-cased, selects a subcommand handler, and every
 * path returns true so the server never prints its own usage text. The buy handler either makes a
 * direct purchase through HeadPurchaseHandler or opens a PaymentGui. The price, currency,
 * allowother and setitem handlers read and write settings through ConfigManager, and those that
 * change economy settings rebuild the plugin's providers afterwards. Help also lists each
 * currently available currency with its price.
 */
package com.braletor.skullshop.command;

import com.braletor.skullshop.SkullShopPlugin;
import com.braletor.skullshop.config.Messages;
import com.braletor.skullshop.economy.EconomyProvider;
import com.braletor.skullshop.economy.ItemEconomyProvider;
import com.braletor.skullshop.gui.PaymentGui;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SkullShopCommand implements CommandExecutor {

    private final SkullShopPlugin plugin;

    public SkullShopCommand(SkullShopPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Messages messages = plugin.getMessages();

        // A bare /headshop shows help instead of failing.
        if (args.length == 0) {
            sendHelp(sender, messages);
            return true;
        }

        String sub = args[0].toLowerCase();

        // Each branch yields true, including unknown subcommands, which get an error line followed
        // by the help text.
        return switch (sub) {
            case "buy" -> handleBuy(sender, args);
            case "price" -> handlePrice(sender, args);
            case "currency" -> handleCurrency(sender, args);
            case "allowother" -> handleAllowOther(sender, args);
            case "setitem" -> handleSetItem(sender);
            case "reload" -> handleReload(sender);
            case "help" -> { sendHelp(sender, messages); yield true; }
            default -> {
                sender.sendMessage(messages.get("general.unknown_subcommand", "{cmd}", sub));
                sendHelp(sender, messages);
                yield true;
            }
        };
    }

    // ==================== BUY ====================

    private boolean handleBuy(CommandSender sender, String[] args) {
        Messages messages = plugin.getMessages();

        // The sender type is checked before the permission, so the console gets the player-only
        // message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.get("general.player_only"));
            return true;
        }

        if (!sender.hasPermission("skullshop.use")) {
            sender.sendMessage(messages.get("general.no_permission"));
            return true;
        }

        // Parse args: /headshop buy [targetPlayer] [via <economy>] [quantity]
        String targetName = null;
        String economyKey = null;
        int quantity = 1;

        // Parse optional arguments: quantity(1/8/64), via <economy>, or targetPlayer
        for (int i = 1; i < args.length; i++) {
            String arg = args[i].toLowerCase();

            if (arg.equals("via")) {
                // Consumes the following word as the economy key; a trailing "via" with nothing
                // after it leaves the key unchanged.
                i++; // Skip "via", get next arg as economy key
                if (i < args.length) {
                    economyKey = args[i].toLowerCase();
                }
            } else if (arg.equals("1") || arg.equals("8") || arg.equals("64")) {
                // Only 1, 8 and 64 are treated as quantities, so parseInt cannot fail here; any
                // other number, such as "16", falls through and becomes the target name.
                quantity = Integer.parseInt(arg);
            } else if (plugin.getEconomyProvider(arg) != null && economyKey == null) {
                // Could be an economy key (vault, player_points, item)
                economyKey = arg;
            } else {
                // Assume it's a target player name
                targetName = args[i];
            }
        }

        // Naming yourself counts as buying your own head
        if (targetName != null && targetName.equalsIgnoreCase(player.getName())) {
            // Clearing the name makes "buy <own name>" behave like a plain buy, so the
            // allow-other-players setting does not block it.
            targetName = null;
        }

        // Validate target player
        if (targetName != null && !targetName.isEmpty() && !plugin.getConfigManager().isAllowOtherPlayers()) {
            // Applies to both the direct purchase and the GUI path, because it runs before either.
            sender.sendMessage(messages.get("purchase.other_players_disabled"));
            return true;
        }

        // If economy type specified, direct purchase without GUI
        if (economyKey != null) {
            // A null target is passed on for the buyer's own head; quantity defaults to 1 when
            // none was given.
            plugin.getHeadPurchaseHandler().purchaseDirect(player, targetName, economyKey, quantity);
            return true;
        }

        // Open payment selection GUI
        String displayName = (targetName != null && !targetName.isEmpty()) ? targetName : player.getName();
        // The GUI receives only the name to show; the quantity parsed above is used only on the
        // direct path.
        PaymentGui gui = new PaymentGui(plugin, player, displayName);
        gui.open();
        return true;
    }

    // ==================== PRICE ====================

    private boolean handlePrice(CommandSender sender, String[] args) {
        Messages messages = plugin.getMessages();

        // Without a key, lists every provider that is both enabled and available, with its
        // formatted price.
        if (args.length == 1) {
            // Show current prices
            sender.sendMessage(messages.getNoPrefix("price.header"));

            Map<String, EconomyProvider> providers = plugin.getAvailableProviders();
            // The header is still sent, and the loop below simply runs zero times.
            if (providers.isEmpty()) {
                sender.sendMessage(messages.getNoPrefix("price.no_available"));
            }

            for (Map.Entry<String, EconomyProvider> entry : providers.entrySet()) {
                double price = plugin.getConfigManager().getPrice(entry.getKey());
                sender.sendMessage(messages.getNoPrefix("price.line",
                        "{name}", entry.getValue().getDisplayName(),
                        "{price}", formatPriceSimple(entry.getKey(), price)));
            }
            return true;
        }

        // Show or set price: /headshop price <key> [price]
        String key = args[1].toLowerCase();

        // Keys are checked against the fixed three names, not the provider map, so a known but
        // disabled currency can still be viewed or priced.
        if (!isValidEconomyKey(key)) {
            sender.sendMessage(messages.get("general.unknown_currency", "{key}", key));
            return true;
        }

        // Three or more words means setting a price; any words after the price are ignored.
        if (args.length >= 3) {
            // Admin only
            if (!sender.hasPermission("skullshop.admin")) {
                sender.sendMessage(messages.get("general.no_permission"));
                return true;
            }

            try {
                double newPrice = Double.parseDouble(args[2]);
                // Negative prices are rejected, while zero is accepted.
                if (newPrice < 0) {
                    sender.sendMessage(messages.get("general.negative_price"));
                    return true;
                }
                plugin.getConfigManager().setPrice(key, newPrice);

                // The display name comes from economy.<key>.display_name in the config, falling
                // back to the raw key.
                String displayName = plugin.getConfigManager().getConfig()
                        .getString("economy." + key + ".display_name", key);
                sender.sendMessage(messages.get("price.set_success",
                        "{name}", displayName,
                        "{price}", formatPriceSimple(key, newPrice)));
                return true;
            } catch (NumberFormatException e) {
                sender.sendMessage(messages.get("general.invalid_number"));
                return true;
            }
        }

        // Show single price
        boolean enabled = plugin.getConfigManager().isEconomyEnabled(key);
        // A single currency is shown whether or not it is enabled, with a coloured status label
        // appended to its name.
        double price = plugin.getConfigManager().getPrice(key);
        String displayName = plugin.getConfigManager().getConfig().getString("economy." + key + ".display_name", key);
        String status = enabled ? "§a已启用" : "§c已禁用";
        sender.sendMessage(messages.getNoPrefix("price.header"));
        sender.sendMessage(messages.getNoPrefix("price.line",
                "{name}", displayName + " " + status,
                "{price}", formatPriceSimple(key, price)));
        return true;
    }

    // ==================== CURRENCY ====================

    private boolean handleCurrency(CommandSender sender, String[] args) {
        Messages messages = plugin.getMessages();

        if (!sender.hasPermission("skullshop.admin")) {
            sender.sendMessage(messages.get("general.no_permission"));
            return true;
        }

        // Both the currency key and an action word are required.
        if (args.length < 3) {
            sender.sendMessage(messages.getNoPrefix("currency.usage"));
            return true;
        }

        String key = args[1].toLowerCase();
        if (!isValidEconomyKey(key)) {
            sender.sendMessage(messages.get("general.unknown_currency", "{key}", key));
            return true;
        }

        String action = args[2].toLowerCase();
        boolean enable;
        // "on"/"off" are accepted as synonyms for "enable"/"disable".
        if (action.equals("enable") || action.equals("on")) {
            enable = true;
        } else if (action.equals("disable") || action.equals("off")) {
            enable = false;
        } else {
            sender.sendMessage(messages.getNoPrefix("currency.usage"));
            return true;
        }

        // Only enabling requires the provider to be available; disabling is always allowed.
        if (enable) {
            // Check if the provider is actually available
            EconomyProvider provider = plugin.getEconomyProvider(key);
            if (provider == null || !provider.isAvailable()) {
                // The fallback reason is used when no provider exists for the key.
                String reason = provider != null ? provider.getUnavailableReason() : "未知";
                String name = plugin.getConfigManager().getConfig().getString("economy." + key + ".display_name", key);
                sender.sendMessage(messages.get("currency.cannot_enable", "{name}", name, "{reason}", reason));
                return true;
            }
        }

        // The config is written first, so the rebuilt providers and later availability checks see
        // the new enabled flag.
        plugin.getConfigManager().setEconomyEnabled(key, enable);
        plugin.reloadEconomyProviders();

        String displayName = plugin.getConfigManager().getConfig().getString("economy." + key + ".display_name", key);
        if (enable) {
            sender.sendMessage(messages.get("currency.enabled", "{name}", displayName));
        } else {
            sender.sendMessage(messages.get("currency.disabled", "{name}", displayName));
        }
        return true;
    }

    // ==================== ALLOWOTHER ====================

    private boolean handleAllowOther(CommandSender sender, String[] args) {
        Messages messages = plugin.getMessages();

        if (!sender.hasPermission("skullshop.admin")) {
            sender.sendMessage(messages.get("general.no_permission"));
            return true;
        }

        // With no action word, shows usage plus the current setting.
        if (args.length < 2) {
            sender.sendMessage(messages.getNoPrefix("allowother.usage"));
            sender.sendMessage(messages.getNoPrefix("allowother.current",
                    "{status}", plugin.getConfigManager().isAllowOtherPlayers() ?
                            messages.getNoPrefix("allowother.on") : messages.getNoPrefix("allowother.off")));
            return true;
        }

        String action = args[1].toLowerCase();
        boolean enable;
        if (action.equals("enable") || action.equals("on")) {
            enable = true;
        } else if (action.equals("disable") || action.equals("off")) {
            enable = false;
        } else {
            sender.sendMessage(messages.getNoPrefix("allowother.usage"));
            return true;
        }

        // No provider rebuild is needed, because handleBuy reads this flag from the config on
        // every purchase.
        plugin.getConfigManager().setAllowOtherPlayers(enable);
        sender.sendMessage(messages.get("allowother.result",
                "{status}", enable ? messages.getNoPrefix("allowother.on") : messages.getNoPrefix("allowother.off")));
        return true;
    }

    // ==================== SETITEM ====================

    private boolean handleSetItem(CommandSender sender) {
        Messages messages = plugin.getMessages();

        if (!sender.hasPermission("skullshop.admin")) {
            sender.sendMessage(messages.get("general.no_permission"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.get("general.player_only"));
            return true;
        }

        // Only the main-hand item is used; an empty hand reports air.
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) {
            sender.sendMessage(messages.get("setitem.hold_item"));
            return true;
        }

        // Save item to config
        Map<String, Object> serialized = held.serialize();
        // The item is stored as the map produced by ItemStack.serialize.
        plugin.getConfigManager().setReferenceItem(serialized);

        // Reload item economy
        EconomyProvider itemProvider = plugin.getEconomyProvider("item");
        // The existing item provider reloads its reference item, and then all providers are
        // rebuilt from the updated config.
        if (itemProvider instanceof ItemEconomyProvider itemEcon) {
            itemEcon.loadReferenceItem();
        }
        plugin.reloadEconomyProviders();

        // Uses the item's custom display name when it has one, otherwise the material name such as
        // DIAMOND.
        String itemDesc = held.hasItemMeta() && held.getItemMeta().hasDisplayName()
                ? held.getItemMeta().getDisplayName() : held.getType().name();
        sender.sendMessage(messages.get("setitem.success", "{item}", itemDesc));
        return true;
    }

    // ==================== RELOAD ====================

    private boolean handleReload(CommandSender sender) {
        Messages messages = plugin.getMessages();

        if (!sender.hasPermission("skullshop.admin")) {
            sender.sendMessage(messages.get("general.no_permission"));
            return true;
        }

        // The config is reloaded first, because the rebuilt providers take their display names
        // from it.
        plugin.getConfigManager().reload();
        plugin.getMessages().reload();
        plugin.reloadEconomyProviders();
        // The local messages object is the one just reloaded, so this reply already uses the new
        // texts.
        sender.sendMessage(messages.get("general.reload"));
        return true;
    }

    // ==================== HELP ====================

    private void sendHelp(CommandSender sender, Messages messages) {
        sender.sendMessage(messages.getNoPrefix("general.help_header",
                "{version}", plugin.getPluginMeta().getVersion()));
        sender.sendMessage("");
        sender.sendMessage(messages.getNoPrefix("general.help_buy"));
        sender.sendMessage(messages.getNoPrefix("general.help_buy_via"));
        sender.sendMessage(messages.getNoPrefix("general.help_price"));
        sender.sendMessage(messages.getNoPrefix("general.help_price_set"));
        sender.sendMessage(messages.getNoPrefix("general.help_currency"));
        sender.sendMessage(messages.getNoPrefix("general.help_allowother"));
        sender.sendMessage(messages.getNoPrefix("general.help_setitem"));
        sender.sendMessage(messages.getNoPrefix("general.help_reload"));
        sender.sendMessage("");
        sender.sendMessage(messages.getNoPrefix("general.help_author"));

        // Show available currencies
        Map<String, EconomyProvider> providers = plugin.getAvailableProviders();
        // The currency section and its blank separator line are left out entirely when no currency
        // is available.
        if (!providers.isEmpty()) {
            sender.sendMessage("");
            sender.sendMessage(messages.getNoPrefix("general.help_available"));
            for (Map.Entry<String, EconomyProvider> entry : providers.entrySet()) {
                double price = plugin.getConfigManager().getPrice(entry.getKey());
                sender.sendMessage("  §e" + entry.getValue().getDisplayName() + " §7- " + formatPriceSimple(entry.getKey(), price));
            }
        }
    }

    // ==================== Helper Methods ====================

    private boolean isValidEconomyKey(String key) {
        // The same three keys that SkullShopTabCompleter offers.
        return key.equals("vault") || key.equals("player_points") || key.equals("item");
    }

    /**
     * Formats by currency: vault 12.5 gives "12.50"; player_points 12.9 gives "12", because the
     * cast truncates; item 3.0 gives "3 × " followed by the configured item display name.
     */
    private String formatPriceSimple(String key, double price) {
        return switch (key) {
            case "vault" -> String.format("%.2f", price);
            case "player_points" -> String.valueOf((int) price);
            case "item" -> ((int) price) + " × " + plugin.getConfigManager().getItemDisplayName();
            default -> String.valueOf(price);
        };
    }
}

/*
 * Supplies tab completions for /headshop. The first word is prefix-matched against the
 * subcommands, and admin-only ones are hidden from senders without skullshop.admin. Later words
 * are completed per subcommand: buy offers "via", online player names, economy keys and quantities
 * depending on where "via" appears; price and currency offer economy keys; currency and allowother
 * offer enable/disable. Each branch returns a list, empty when there is nothing to offer, so no
 * default player-name completion takes its place.
 */
package com.braletor.skullshop.command;

import com.braletor.skullshop.SkullShopPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SkullShopTabCompleter implements TabCompleter {

    private final SkullShopPlugin plugin;

    /**
     * Arrays.asList gives fixed-size lists; they are only read and streamed here.
     */
    private static final List<String> SUB_COMMANDS = Arrays.asList(
            "buy", "price", "currency", "allowother", "setitem", "reload", "help"
    );

    private static final List<String> ECONOMY_KEYS = Arrays.asList(
            "vault", "player_points", "item"
    );

    private static final List<String> ENABLE_DISABLE = Arrays.asList(
            "enable", "disable"
    );

    private static final List<String> QUANTITIES = Arrays.asList(
            "1", "8", "64"
    );

    public SkullShopTabCompleter(SkullShopPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // While the first word is being typed, its prefix is matched against every subcommand.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> result = new ArrayList<>();
            for (String sub : SUB_COMMANDS) {
                if (sub.startsWith(partial)) {
                    result.add(sub);
                }
            }
            // Hide admin commands for non-admins
            if (!sender.hasPermission("skullshop.admin")) {
                // Removal happens after prefix filtering; removing a name that was not matched
                // does nothing.
                result.remove("reload");
                result.remove("setitem");
                result.remove("currency");
                result.remove("allowother");
            }
            return result;
        }

        String sub = args[0].toLowerCase();

        // setitem, reload, help and unknown subcommands take no further arguments, so they get an
        // empty list.
        return switch (sub) {
            case "buy" -> completeBuy(sender, args);
            case "price" -> completePrice(args);
            case "currency" -> completeCurrency(args);
            case "allowother" -> completeAllowOther(args);
            default -> new ArrayList<>();
        };
    }

    private List<String> completeBuy(CommandSender sender, String[] args) {
        // The last word is the one being typed; it is empty right after a space, which matches
        // every suggestion.
        String partial = args[args.length - 1].toLowerCase();

        // Find the position of "via", if present among the finished words
        int viaPos = -1;
        // The word being typed is excluded from the search, so typing "via" itself is still
        // completed as a word; only the first "via" counts.
        for (int i = 1; i < args.length - 1; i++) {
            if (args[i].equalsIgnoreCase("via")) {
                viaPos = i;
                break;
            }
        }

        // Before any "via", only "via" and matching online player names are offered.
        if (viaPos < 0) {
            // Not in "via" mode yet - suggest player names and "via"
            List<String> result = new ArrayList<>();
            if ("via".startsWith(partial)) {
                result.add("via");
            }
            result.addAll(getOnlinePlayerNames(partial));
            return result;
        }

        // For the word right after "via", offers keys whose provider exists and is available; "buy
        // via v" gives [buy, via, v], length 3 = 1 + 2, so vault is offered.
        if (args.length == viaPos + 2) {
            // After "via", suggest economy keys
            return ECONOMY_KEYS.stream()
                    .filter(k -> k.startsWith(partial)
                            && plugin.getEconomyProvider(k) != null
                            && plugin.getEconomyProvider(k).isAvailable())
                    .collect(Collectors.toList());
        }

        // Any word two or more places after "via" gets quantities; "buy via vault " gives [buy,
        // via, vault, ""], length 4 ≥ 1 + 3, so 1, 8 and 64 are offered.
        if (args.length >= viaPos + 3) {
            // After economy type, suggest quantities
            return QUANTITIES.stream()
                    .filter(q -> q.startsWith(partial))
                    .collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    private List<String> completePrice(String[] args) {
        String partial = args[args.length - 1].toLowerCase();

        if (args.length == 2) {
            return ECONOMY_KEYS.stream()
                    .filter(k -> k.startsWith(partial)
                            && plugin.getEconomyProvider(k) != null
                            && plugin.getEconomyProvider(k).isAvailable())
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    private List<String> completeCurrency(String[] args) {
        String partial = args[args.length - 1].toLowerCase();

        // Unlike price, no availability filter is applied, so any registered key is offered.
        if (args.length == 2) {
            return ECONOMY_KEYS.stream()
                    .filter(k -> k.startsWith(partial)
                            && plugin.getEconomyProvider(k) != null)
                    .collect(Collectors.toList());
        }
        if (args.length == 3) {
            return ENABLE_DISABLE.stream()
                    .filter(a -> a.startsWith(partial))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    private List<String> completeAllowOther(String[] args) {
        String partial = args[args.length - 1].toLowerCase();

        if (args.length == 2) {
            return ENABLE_DISABLE.stream()
                    .filter(a -> a.startsWith(partial))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Matching ignores case, but names are returned with their original case.
     */
    private List<String> getOnlinePlayerNames(String partial) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }
}

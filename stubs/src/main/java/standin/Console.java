// The stand-in server's console: loads a plug-in jar into a server kept in run/, then reads one
// action a line from standard input and acts as players. See the README for the actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        List<String> without = new ArrayList<>();
        String jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) without.add(args[++i]);
            else jar = args[i];
        }
        if (jar == null) {
            System.err.println("usage: java -jar standin-server.jar PLUGIN_JAR [--without Vault|StandInEconomy|PlayerPoints]...");
            System.exit(2);
        }
        Server server = new Server(new File("run"), System.out, without);
        server.loadPlugin(new File(jar));
        server.enablePlugins();
        // Scheduled tasks run only here, once after start-up and again after each input line,
        // whereas a real Bukkit server runs them on its own ticks whether or not the console is
        // used.
        server.runTasks();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                act(server, line.stripLeading());
            } catch (RuntimeException e) {
                server.print("[server] cannot do '" + line + "': " + e);
            }
            server.runTasks();
        }
        server.stop();
    }

    private static void act(Server server, String line) {
        String[] words = line.split(" +");
        // kept as typed: a tab line may end in a space
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        // Unlike a Bukkit server's console, which dispatches each line as a command, the first
        // word here names an action or an online player, and only lines starting with console are
        // dispatched as the console sender.
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(words[1]);
            case "account" -> server.addAccount(words[1]);
            case "tab" -> {
                String partial = rest.substring(rest.indexOf(' ') + 1);
                server.print("[tab] " + server.tabComplete(player(server, words[1]), partial));
            }
            case "click" -> server.click(player(server, words[1]), Integer.parseInt(words[2]));
            case "close" -> player(server, words[1]).closeInventory();
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", List.of(words).subList(4, words.length)));
                    item.setItemMeta(meta);
                }
                player(server, words[1]).getInventory().addItem(item);
            }
            case "money" -> economy(server).depositPlayer(player(server, words[1]), Double.parseDouble(words[2]));
            case "points" -> ((PlayerPoints) server.getPluginManager().getPlugin("PlayerPoints")).getAPI()
                    .give(player(server, words[1]).getUniqueId(), Integer.parseInt(words[2]));
            case "show" -> show(server, player(server, words[1]));
            case "console" -> server.dispatch(server.getConsoleSender(), rest);
            default -> server.dispatch(player(server, words[0]), rest);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static Economy economy(Server server) {
        RegisteredServiceProvider<Economy> registration = server.getServicesManager().getRegistration(Economy.class);
        if (registration == null) throw new IllegalStateException("no economy plug-in");
        return registration.getProvider();
    }

    private static void show(Server server, Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        server.print("[show] " + player.getName() + "'s screen: " + ChatColor.stripColor(top.getTitle()));
        list(server, top);
        server.print("[show] " + player.getName() + "'s inventory:");
        list(server, player.getInventory());
        var registration = server.getServicesManager().getRegistration(Economy.class);
        var points = (PlayerPoints) server.getPluginManager().getPlugin("PlayerPoints");
        server.print("[show] balance: " + (registration == null ? "-" : registration.getProvider().format(
                registration.getProvider().getBalance(player))) + ", points: "
                + (points == null ? "-" : points.getAPI().look(player.getUniqueId())));
    }

    private static void list(Server server, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) server.print("  " + i + ": " + Server.describe(inventory.getItem(i)));
        }
    }
}

/*
 * Base for the plug-in tests: before each test a fresh Server is built in a temporary folder, the
 * compiled plug-in is loaded from target/classes and all plug-ins are enabled; after each test the
 * server is stopped. The run and click helpers perform one action, drain scheduled tasks and
 * return only the console lines printed since, so assertions see just that step's output. Slot and
 * inventory helpers compare items by the text Server.describe gives them.
 */
package com.braletor.skullshop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads the plug-in from target/classes
 * through its plugin.yml, as a server loads the jar.
 */
abstract class ServerTestBase {

    /**
     * A new folder for each test, so config.yml always starts from the defaults.
     */
    @TempDir
    Path folder;
    Server server;
    SkullShopPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // An empty set leaves no outside plug-in out.
        start(Set.of());
    }

    void start(Set<String> without) throws Exception {
        // Printing goes to a null stream; the lines are still kept and read through getOutput.
        server = new Server(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()), without);
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        // The instance is read again after every start, so after restart the field refers to the
        // newly loaded plug-in.
        plugin = SkullShopPlugin.getInstance();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart(String... without) throws Exception {
        // The folder survives the stop, so edits to config.yml carry into the next start.
        server.stop();
        start(Set.of(without));
    }

    File configFile() {
        return folder.resolve("plugins/SkullShop/config.yml").toFile();
    }

    /** Runs a command line and the tasks it starts; returns what was printed meanwhile. */
    String run(CommandSender sender, String line) {
        // The output size is taken before dispatching, so only lines printed by this command and
        // its tasks are returned.
        int from = server.getOutput().size();
        server.dispatch(sender, line);
        server.runTasks();
        return printedSince(from);
    }

    String click(Player player, int slot) {
        int from = server.getOutput().size();
        server.click(player, slot);
        server.runTasks();
        return printedSince(from);
    }

    String printedSince(int from) {
        List<String> output = server.getOutput();
        // After a restart the new server's output starts empty, so printedSince(0) covers only
        // that start.
        return String.join("\n", output.subList(from, output.size()));
    }

    Player joinWithMoney(String name, double money) {
        Player player = server.join(name, true);
        economy().depositPlayer(player, money);
        return player;
    }

    net.milkbowl.vault.economy.Economy economy() {
        return server.getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class).getProvider();
    }

    Inventory screen(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    /** The slot's item as the console prints it. */
    String slot(Player player, int slot) {
        ItemStack item = screen(player).getItem(slot);
        return item == null ? "empty" : Server.describe(item);
    }

    /** How many items of the player's inventory are described by this text. */
    int count(Player player, String description) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            // endsWith lets the description leave out the "N x" count; amounts of all matching
            // stacks are summed.
            if (item != null && Server.describe(item).endsWith(description)) count += item.getAmount();
        }
        return count;
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), "no '" + part + "' in:\n" + text);
    }
}

// The stand-in server. It does the host's part of a Paper server for the stand-in API: loads a
// plug-in from its plugin.yml, keeps players, accounts, commands and permission defaults, and
// prints what players and the console are sent. The outside plug-ins it starts (Vault, an
// economy plug-in, PlayerPoints) are stand-ins too.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInEconomy;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    /** Names the profile service knows, by lower case; players who joined are among them. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> played = new ConcurrentHashMap<>();

    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Starts in folder with the stand-in outside plug-ins, less those named in without. */
    public Server(File folder, PrintStream out, Collection<String> without) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        if (!without.contains("Vault")) addPlugin(new JavaPlugin() { }, "Vault");
        if (!without.contains("StandInEconomy")) addPlugin(new StandInEconomy(), "StandInEconomy");
        if (!without.contains("PlayerPoints")) addPlugin(new PlayerPoints(), "PlayerPoints");
    }

    private void addPlugin(JavaPlugin plugin, String name) {
        plugin.init(this, new PluginDescriptionFile(name, "1.0", plugin.getClass().getName()),
                new File(folder, "plugins/" + name), getClass().getClassLoader());
        pluginManager.addPlugin(plugin);
    }

    /** Loads a plug-in jar (or a folder laid out like one) as Paper does, from its plugin.yml. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IllegalArgumentException("No plugin.yml in " + jar);
        YamlConfiguration yml;
        try (var reader = new java.io.InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            yml = YamlConfiguration.loadConfiguration(reader);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(
                yml.getString("name"), yml.getString("version"), yml.getString("main"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        ConfigurationSection section = yml.getConfigurationSection("commands");
        for (String name : section == null ? List.<String>of() : section.getValues(false).keySet()) {
            PluginCommand command = new PluginCommand(plugin);
            commands.put(name.toLowerCase(), command);
            if (section.get(name + ".aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        }
        section = yml.getConfigurationSection("permissions");
        for (String name : section == null ? List.<String>of() : section.getValues(false).keySet()) {
            permissionDefaults.put(name, section.getString(name + ".default", "op"));
        }
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void enablePlugins() {
        pluginManager.getPlugins().forEach(pluginManager::enablePlugin);
    }

    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
        scheduler.shutdown();
    }

    public synchronized void print(String line) {
        output.add(line);
        out.println(line);
    }

    /** Every line printed so far. */
    public synchronized List<String> getOutput() {
        return new ArrayList<>(output);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Whether plugin.yml gives this permission to players who are not op. */
    public boolean isDefaultPermission(String permission) {
        return "true".equals(String.valueOf(permissionDefaults.get(permission)));
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, idOf(name), op, new Location(world, online.size(), 64, 0));
        online.put(name.toLowerCase(), player);
        played.put(name.toLowerCase(), name);
        addAccount(name);
        print("[server] " + name + " joined");
        return player;
    }

    public void quit(String name) {
        Player player = online.remove(name.toLowerCase());
        if (player != null) {
            player.closeInventory();
            player.setOnline(false);
            print("[server] " + name + " left");
        }
    }

    public Player getPlayer(String name) {
        return online.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    /** The profile service now knows this name. */
    public void addAccount(String name) {
        accounts.put(name.toLowerCase(), name);
    }

    public String findAccount(String name) {
        return name == null ? null : accounts.get(name.toLowerCase());
    }

    /** The account whose id this is, or null. */
    public String accountOf(UUID id) {
        return accounts.values().stream().filter(name -> idOf(name).equals(id)).findFirst().orElse(null);
    }

    /** The offline-mode id of a name; the stand-in accounts use it too. */
    public UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        if (player != null) return player;
        String known = played.get(name.toLowerCase());
        return new Offline(idOf(known != null ? known : name), known != null);
    }

    private record Offline(UUID getUniqueId, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public Player getPlayer() {
            return null;
        }
    }

    /** Runs a typed command line ("/headshop buy" or "ss buy") as the sender. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partial line; its last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null || words.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player clicks a raw slot of the open view; the event comes back with its cancelled flag. */
    public InventoryClickEvent click(Player player, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        return event;
    }

    /** Runs ticks until no task is waiting (at most 100). */
    public void runTasks() {
        for (int i = 0; i < 100 && scheduler.tick(); i++) {
            // each tick runs what the one before it scheduled
        }
    }

    /**
     * "2 x Alex's Head (head of Alex) | lore | lore", colour codes stripped; a head whose skin was
     * not fetched shows "(head of Alex, default skin)".
     */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getAmount() + " x "
                + (meta != null && meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : item.getType().name()));
        if (meta instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
            text.append(" (head of ").append(skull.getPlayerProfile().getName())
                    .append(skull.getPlayerProfile().hasTextures() ? ")" : ", default skin)");
        }
        if (meta != null && meta.getLore() != null) {
            meta.getLore().forEach(line -> text.append(" | ").append(ChatColor.stripColor(line)));
        }
        return text.toString();
    }
}

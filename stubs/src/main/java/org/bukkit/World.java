// Stand-in for Bukkit's World: items dropped into it show on the server console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;

    World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[drop] " + Server.describe(item) + " at " + location);
    }
}

// Stand-in for Bukkit's Material: the item types the plug-in, its tests and the console use.
package org.bukkit;

public enum Material {
    AIR, PLAYER_HEAD, GOLD_INGOT, EMERALD, DIAMOND, PAPER, ARROW, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return 64;
    }
}

// Stand-in for Bukkit's Inventory: numbered slots holding item stacks; keeps its screen title.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /**
     * Modern Bukkit has no title on Inventory; there the title is read from the InventoryView.
     */
    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Tops up similar stacks first, then fills empty slots. Returns, by argument index, what did
     * not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < items.length; k++) {
            ItemStack item = items[k];
            int remaining = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int i = 0; i < slots.length && remaining > 0; i++) {
                    if (pass == 0 && slots[i] != null && slots[i].isSimilar(item)) {
                        int add = Math.min(max - slots[i].getAmount(), remaining);
                        if (add > 0) {
                            slots[i].setAmount(slots[i].getAmount() + add);
                            remaining -= add;
                        }
                    } else if (pass == 1 && slots[i] == null) {
                        slots[i] = item.clone();
                        slots[i].setAmount(Math.min(max, remaining));
                        remaining -= slots[i].getAmount();
                    }
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                left.put(k, rest);
            }
        }
        return left;
    }
}

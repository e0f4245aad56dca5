// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(int size, String title) { slots = new ItemStack[size]; this.title = title; }
    public int getSize() { return slots.length; }
    public String getTitle() { return title; }
    public List<HumanEntity> getViewers() { return viewers; }
    /** The live stack in the slot, or null when it is empty. */
    public ItemStack getItem(int i) { return slots[i]; }
    public void setItem(int i, ItemStack item) { slots[i] = item == null || item.getType().isAir() ? null : item; }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        // A null item fails with NullPointerException here; Bukkit rejects it with
        // IllegalArgumentException.
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && amount > 0; i++) {
                    if (pass == 0 ? slots[i] == null || !slots[i].isSimilar(items[n]) : slots[i] != null) continue;
                    if (slots[i] == null) { slots[i] = items[n].clone(); slots[i].setAmount(0); }
                    int moved = Math.min(amount, slots[i].getMaxStackSize() - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) { ItemStack rest = items[n].clone(); rest.setAmount(amount); left.put(n, rest); }
        }
        return left;
    }

    @Override public String toString() {
        return title + " " + Arrays.stream(slots).filter(s -> s != null).toList();
    }
}

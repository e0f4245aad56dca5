// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }
    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }
    /**
     * No shape checks here; Bukkit rejects bad row counts and keys missing from the shape.
     */
    public ShapedRecipe shape(String... shape) { this.shape = shape.clone(); return this; }
    public String[] getShape() { return shape.clone(); }
    public ShapedRecipe setIngredient(char key, Material ingredient) { ingredients.put(key, new ItemStack(ingredient)); return this; }
    public Map<Character, ItemStack> getIngredientMap() { return new HashMap<>(ingredients); }
}

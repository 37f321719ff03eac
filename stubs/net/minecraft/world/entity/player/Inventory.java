// Stand-in for Minecraft's Inventory: 36 main slots, 4 armor slots and the offhand, numbered in that order.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final List<ItemStack> items = slots(36);
    /** armor */
    public final List<ItemStack> f_35975_ = slots(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = slots(1);

    private static List<ItemStack> slots(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    /**
     * A slot of 41 or more throws IndexOutOfBoundsException here, whereas Minecraft's Inventory
     * gives EMPTY or ignores the set.
     */
    private List<ItemStack> compartment(int slot) {
        return slot < 36 ? items : slot < 40 ? f_35975_ : f_35976_;
    }

    private int offset(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    /** getContainerSize */
    @Override public int m_6643_() { return 41; }

    /** getItem */
    @Override public ItemStack m_8020_(int slot) { return compartment(slot).get(offset(slot)); }

    /** setItem */
    @Override public void m_6836_(int slot, ItemStack stack) { compartment(slot).set(offset(slot), stack); }

    /** clearContent */
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.EMPTY);
    }
}

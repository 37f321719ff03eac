// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** Adds the items to a stack of the same item, else to the first empty slot; false when there is no room. */
    default boolean add(ItemStack stack) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack held = m_8020_(i);
            if (!held.m_41619_() && held.getItem().equals(stack.getItem())) {
                held.setCount(held.m_41613_() + stack.m_41613_());
                return true;
            }
        }
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) {
                m_6836_(i, stack);
                return true;
            }
        }
        return false;
    }

    /** Takes up to count of the item out of the slots; returns how many were taken. */
    default int remove(String item, int count) {
        int taken = 0;
        for (int i = 0; i < m_6643_() && taken < count; i++) {
            ItemStack held = m_8020_(i);
            if (held.m_41619_() || !held.getItem().equals(item)) continue;
            int n = Math.min(count - taken, held.m_41613_());
            held.setCount(held.m_41613_() - n);
            if (held.m_41619_()) m_6836_(i, ItemStack.EMPTY);
            taken += n;
        }
        return taken;
    }
}

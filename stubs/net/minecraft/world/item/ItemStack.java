// Stand-in for Minecraft's ItemStack: a number of one item, known by its name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String item;
    private int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public String getItem() { return item; }
    public void setCount(int count) { this.count = count; }

    /** isEmpty */
    public boolean m_41619_() { return this == EMPTY || count <= 0; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** getHoverName */
    public Component m_41611_() { return Component.m_237113_(item); }

    /** copy */
    public ItemStack m_41777_() { return m_41619_() ? EMPTY : new ItemStack(item, count); }

    /** save: writes the item and count into the tag */
    public CompoundTag m_41739_(CompoundTag tag) {
        tag.putString("id", item);
        tag.m_128405_("Count", count);
        return tag;
    }

    /** of: reads the item and count back from a tag */
    public static ItemStack m_41712_(CompoundTag tag) {
        ItemStack stack = new ItemStack(tag.getString("id"), tag.m_128451_("Count"));
        return stack.m_41619_() ? EMPTY : stack;
    }
}

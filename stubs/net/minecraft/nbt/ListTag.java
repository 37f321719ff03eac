// Stand-in for Minecraft's ListTag: a list of compound tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * getCompound throws on a bad index, while Minecraft returns an empty tag.
 */
public class ListTag {
    private final List<CompoundTag> tags = new ArrayList<>();

    public boolean add(CompoundTag tag) { return tags.add(tag); }

    public int size() { return tags.size(); }

    /** getCompound */
    public CompoundTag m_128728_(int index) { return tags.get(index); }
}

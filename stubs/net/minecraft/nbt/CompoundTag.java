// Stand-in for Minecraft's CompoundTag: named values (ints, strings, lists).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    /** putInt */
    public void m_128405_(String key, int value) { values.put(key, value); }

    /** put */
    public void m_128365_(String key, ListTag list) { values.put(key, list); }

    /** contains */
    public boolean m_128441_(String key) { return values.containsKey(key); }

    /** getInt */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    /** getList(key, type): the list, or an empty one */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public void putString(String key, String value) { values.put(key, value); }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }
}

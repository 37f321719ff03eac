// Stand-in for Minecraft's AbstractContainerMenu: the slots that an open screen shows.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();

    protected void addSlots(Container container, int count) {
        for (int i = 0; i < count; i++) f_38839_.add(new Slot(container, i));
    }

    /** broadcastChanges: this host has no remote client to send slot changes to. */
    public void m_38946_() {
    }
}

// Stand-in for Minecraft's ChestMenu: a chest's own slots, then the 36 main slots of the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final Container chest;

    public ChestMenu(Inventory playerInventory, Container chest) {
        this.chest = chest;
        addSlots(chest, chest.m_6643_());
        addSlots(playerInventory, 36);
    }

    public Container getContainer() { return chest; }
}

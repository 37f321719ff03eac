// Stand-in for Minecraft's BlockState: a block as it stands in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.network.chat.Component;

public class BlockState {
    private final Block block;

    public BlockState(String blockName) {
        this.block = new Block(blockName);
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** Stand-in for Minecraft's Block: a kind of block, known by its name. */
    public static class Block {
        private final String name;

        Block(String name) {
            this.name = name;
        }

        /** getName */
        public Component m_49954_() { return Component.m_237113_(name); }
    }
}

// Stand-in for Minecraft's Entity: anything in the world; events and command sources hand one on.
package net.minecraft.world.entity;

public abstract class Entity {
}

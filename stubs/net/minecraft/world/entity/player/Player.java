// Stand-in for Minecraft's Player: an entity that is a player; player events hand one on.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
}

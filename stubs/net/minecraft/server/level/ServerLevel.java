// Stand-in for Minecraft's ServerLevel: the one world of this host, where players stand; it keeps no blocks.
package net.minecraft.server.level;

public class ServerLevel {
}

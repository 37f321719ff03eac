// Stand-in for Forge's ModLoadingContext: what the mod being built registers (its bus and its configs).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static ModLoadingContext current;

    private final IEventBus modEventBus = IEventBus.create();
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return current; }

    public static void set(ModLoadingContext context) { current = context; }

    public IEventBus getModEventBus() { return modEventBus; }

    public List<ModConfig> getConfigs() { return configs; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // The type is ignored here; Forge keeps it and loads SERVER configs per world.
        configs.add(new ModConfig(spec, fileName));
    }
}

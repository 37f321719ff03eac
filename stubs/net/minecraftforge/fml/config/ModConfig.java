// Stand-in for Forge's ModConfig: a config spec registered by a mod and the file under config/ that holds it.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(ForgeConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public void load(Path configDir) throws IOException {
        spec.load(configDir.resolve(fileName));
    }
}

// Stand-in for Forge's ModConfig: a config spec registered by a mod and the file under config/ that holds it.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public void load(Path configDir) throws IOException {
        spec.load(configDir.resolve(fileName));
    }
}

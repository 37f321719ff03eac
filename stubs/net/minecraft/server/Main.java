// Stand-in host: Minecraft's server with its console, which loads the mod as Forge does, and this process's game client.
// The tests start it too. It reads console lines (see README) from standard input; output goes to standard output.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final StringBuffer transcript = new StringBuffer();
    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) run(line);
        stop();
    }

    /** Prints a chat or console line, formatting codes left out. */
    public static void print(String line) {
        String shown = Font.strip(line);
        System.out.println(shown);
        transcript.append(shown).append('\n');
    }

    /** Loads each mod named by a META-INF/mods.toml on the class path, then starts the server. */
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(reader).get("mods");
                for (Config mod : mods) loadMod(mod.get("modId"), classes);
            }
        }
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        server.start();
    }

    /** Builds the @Mod class, registers its @Mod.EventBusSubscriber classes, loads its configs, posts its setup. */
    private static void loadMod(String modId, List<Class<?>> classes) throws Exception {
        ModLoadingContext context = new ModLoadingContext();
        ModLoadingContext.set(context);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) type.getConstructor().newInstance();
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Every subscriber goes on MinecraftForge.EVENT_BUS, whatever its bus or dist; Forge
            // puts bus = MOD classes on the mod bus and skips those meant for another side.
            if (subscriber != null && subscriber.modid().equals(modId)) MinecraftForge.EVENT_BUS.register(type);
        }
        // Each config, server ones too, loads from the config folder before setup; Forge reads
        // SERVER configs from the world's serverconfig folder when the server starts.
        for (ModConfig config : context.getConfigs()) config.load(Path.of("config"));
        context.getModEventBus().post(new FMLCommonSetupEvent());
    }

    /** Posts ServerStoppingEvent on the server thread and waits for the server to end. */
    public static void stop() throws InterruptedException {
        server.execute(() -> {
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            server.halt();
        });
        server.join();
    }

    /** Runs one console line on the server thread (wait: here) and returns what was printed meanwhile. */
    public static String run(String line) throws Exception {
        int from = transcript.length();
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
        } else if (words[0].equals("stop")) {
            stop();
        } else if (!line.isBlank()) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            server.execute(() -> {
                try {
                    console(line.trim(), words);
                } catch (RuntimeException | IOException e) {
                    print("[console] " + e.getMessage());
                }
                done.complete(null);
            });
            done.get();
        }
        return transcript.substring(from);
    }

    private static void console(String line, String[] words) throws IOException {
        PlayerList players = server.m_6846_();
        Minecraft client = Minecraft.m_91087_();
        // Only lines starting with / go to the command dispatcher here; Minecraft's dedicated
        // server console runs every line as a command, slash or not.
        if (line.startsWith("/")) {
            server.m_129892_().performPrefixedCommand(new CommandSourceStack(server, null), line);
            return;
        }
        switch (words[0]) {
            case "join" -> {
                if (players.getPlayerByName(words[1]) != null) throw new IllegalArgumentException(words[1] + " is online");
                players.add(new ServerPlayer(server, server.overworld(), words[1]));
                LOGGER.info("{} joined the game", words[1]);
            }
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                players.remove(player);
                LOGGER.info("{} left the game", words[1]);
            }
            case "op" -> {
                players.m_5749_(player(words[1]).m_36316_());
                LOGGER.info("Made {} a server operator", words[1]);
            }
            case "client" -> client.player = player(words[1]);
            case "click" -> {
                screen();
                client.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            }
            case "scroll" -> {
                screen();
                client.scroll(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3]));
            }
            case "type" -> {
                Screen screen = screen();
                for (char character : line.substring(5).toCharArray()) screen.charTyped(character);
            }
            case "screen" -> {
                screen();
                GuiGraphics frame = client.render();
                ImageIO.write(frame.getImage(), "png", new File(words[1]));
                for (String drawn : frame.getStrings()) print("[screen] " + drawn);
            }
            default -> act(player(words[0]), line.substring(words[0].length()).trim(), words);
        }
    }

    /** What a player does: NAME /COMMAND, gamemode, gets, break, place, open, put, take, close, info. */
    private static void act(ServerPlayer player, String action, String[] words) {
        if (action.startsWith("/")) {
            server.m_129892_().performPrefixedCommand(player.createCommandSourceStack(), action);
            return;
        }
        Inventory inventory = player.m_150109_();
        switch (words[1]) {
            case "gamemode" -> player.m_143403_(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "gets" -> inventory.add(new ItemStack(words[2], Integer.parseInt(words[3])));
            case "break" -> MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos(words), new BlockState(words[5]), player));
            case "place" -> MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos(words), new BlockState(words[5]), player));
            case "open" -> {
                SimpleContainer chest = new SimpleContainer(27);
                for (int i = 2; i + 1 < words.length; i += 2) chest.add(new ItemStack(words[i], Integer.parseInt(words[i + 1])));
                player.containerMenu = new ChestMenu(inventory, chest);
                MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, player.containerMenu));
            }
            case "put" -> move(inventory, chest(player), words);
            case "take" -> move(chest(player), inventory, words);
            case "close" -> {
                chest(player);
                MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.containerMenu));
                player.containerMenu = player.f_36095_;
            }
            case "info" -> print("[console] " + info(player));
            default -> throw new IllegalArgumentException("Unknown console line: " + String.join(" ", words));
        }
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private static Screen screen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open on the client");
        return screen;
    }

    private static Container chest(ServerPlayer player) {
        if (!(player.containerMenu instanceof ChestMenu menu)) throw new IllegalStateException("No chest is open");
        return menu.getContainer();
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static void move(Container from, Container to, String[] words) {
        int moved = from.remove(words[2], Integer.parseInt(words[3]));
        if (moved > 0) to.add(new ItemStack(words[2], moved));
    }

    private static String info(ServerPlayer player) {
        List<String> items = new ArrayList<>();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) items.add(stack.getItem() + " x" + stack.m_41613_());
        }
        boolean op = server.m_6846_().m_11303_(player.m_36316_());
        return player.m_36316_().getName() + ": " + player.f_8941_.m_9290_().m_46405_() + ", " + (op ? "op" : "not op")
                + ", at " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_()
                + ", inventory: " + (items.isEmpty() ? "empty" : String.join(", ", items));
    }
}

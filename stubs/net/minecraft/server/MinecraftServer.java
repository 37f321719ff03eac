// Stand-in for Minecraft's MinecraftServer: its players, its commands, and a server thread that ticks 20 times a second.
package net.minecraft.server;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel level = new ServerLevel();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::runServer, "Server thread");
    private volatile boolean running = true;

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    public ServerLevel overworld() { return level; }

    /** Queues the work for the server thread's next tick. */
    public void execute(Runnable task) {
        // Always queued here, whereas Minecraft's execute runs the task at once when it is called
        // on the server thread.
        tasks.add(task);
    }

    public void start() { thread.start(); }

    /** Ends the tick loop after this tick; called on the server thread. */
    public void halt() { running = false; }

    public void join() throws InterruptedException { thread.join(); }

    private void runServer() {
        long nextTick = System.nanoTime();
        while (running) {
            Runnable task;
            while (running && (task = tasks.poll()) != null) runSafely(task);
            // A tick that throws is only logged here and the loop goes on, whereas Minecraft's
            // server stops with a crash report.
            runSafely(() -> {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            });
            nextTick += TICK_NANOS;
            LockSupport.parkNanos(nextTick - System.nanoTime());
        }
    }

    private static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error on the server thread", e);
        }
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge / Iron's Spells 'n Spellbooks), not the host's code:
// only what this project calls, written from its callers, holding plain state.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Does the loader's part at start: finds the mod's classes under a package, constructs the @Mod class, registers
 * the @Mod.EventBusSubscriber classes on their bus (client-only ones on a client), then fills the registries.
 * It also runs the ticks: a server tick posts ServerTickEvent around the level's tick, a client tick posts
 * ClientTickEvent and draws the HUD overlays.
 */
public final class ModLoader {
    private static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    private static final List<String> LOADED = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads the mod whose classes lie under the package; a second call for the same package does nothing. */
    public static synchronized void load(String rootPackage) {
        if (LOADED.contains(rootPackage)) return;
        LOADED.add(rootPackage);
        List<Class<?>> classes = findClasses(rootPackage);
        Map<String, IEventBus> modBuses = new LinkedHashMap<>();
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod == null) continue;
            IEventBus bus = new EventBus();
            modBuses.put(mod.value(), bus);
            FMLJavaModLoadingContext.get().setModEventBus(bus);
            try {
                cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.value(), e);
            }
        }
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.FORGE ? MinecraftForge.EVENT_BUS
                    : modBuses.get(sub.modid());
            if (bus != null) bus.register(cls);
        }
        for (IEventBus bus : modBuses.values()) {
            bus.post(new RegisterEvent());
            if (FMLEnvironment.dist.isClient()) bus.post(new RegisterGuiOverlaysEvent(OVERLAYS));
        }
    }

    private static List<Class<?>> findClasses(String rootPackage) {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(rootPackage.replace('.', '/')))) {
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String relative = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        String name = rootPackage + "." + relative.substring(0, relative.length() - ".class".length());
                        classes.add(Class.forName(name, false, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /** One server tick: ServerTickEvent START, the level's tick, ServerTickEvent END. */
    public static void tickServer(ServerLevel level) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** One client tick: ClientTickEvent START and END, then one frame of the HUD overlays; returns what they drew. */
    public static List<String> tickClient() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        GuiGraphics graphics = new GuiGraphics();
        for (IGuiOverlay overlay : OVERLAYS.values()) overlay.render(new ForgeGui(), graphics, 0f, 427, 240);
        return graphics.drawn();
    }
}

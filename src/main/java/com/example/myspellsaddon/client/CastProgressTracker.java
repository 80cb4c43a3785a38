package com.example.myspellsaddon.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The cast progress bar: started with a label and a length in client ticks, advanced by each client tick and drawn
 * on the HUD until it is full. Starting it again replaces the bar.
 */
public final class CastProgressTracker {
    private CastProgressTracker() {
    }

    private static final int BAR_WIDTH = 100;
    private static String label;
    private static int totalTicks;
    private static int elapsedTicks;

    public static synchronized void start(String label, int totalTicks) {
        CastProgressTracker.label = label;
        CastProgressTracker.totalTicks = totalTicks;
        CastProgressTracker.elapsedTicks = 0;
    }

    /** Filled share of the bar, 0 to 1; 0 when no bar is shown. */
    public static synchronized float progress() {
        return totalTicks <= 0 ? 0f : Math.min(1f, (float) elapsedTicks / totalTicks);
    }

    public static synchronized boolean isActive() {
        return totalTicks > 0;
    }

    /** Draws the bar centred above the hotbar: its frame, the filled part and the label. */
    public static synchronized void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (!isActive()) return;
        Font font = gui.m_93082_();
        int x = (width - BAR_WIDTH) / 2;
        int y = height - 60;
        graphics.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + 5, 0xFF000000);
        graphics.m_280509_(x, y, x + Math.round(BAR_WIDTH * progress()), y + 4, 0xFF8A2BE2);
        graphics.m_280488_(font, label, (width - font.m_92895_(label)) / 2, y - 11, 0xFFFFFF);
    }

    @Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Ticks {
        private Ticks() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            synchronized (CastProgressTracker.class) {
                if (totalTicks <= 0) return;
                if (++elapsedTicks > totalTicks) totalTicks = 0;
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Overlay {
        private Overlay() {
        }

        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            event.registerAboveAll("cast_progress", CastProgressTracker::render);
        }
    }
}

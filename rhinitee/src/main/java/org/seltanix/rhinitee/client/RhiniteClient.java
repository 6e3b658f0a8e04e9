/*
 * Client entry point that loads the trajectory config, sets up the font renderer, modules and
 * renderers, and hooks them into Fabric render, tick, join and entity events. It binds a "GUI"
 * key, whose code comes from the saved config, to open a PreviewScreen. It keeps a set of ids of
 * projectiles whose owner matches the local player, which other code queries through
 * isMyProjectile. Most static fields stay null until onInitializeClient runs; targetHudModule is
 * the only one created when the class loads.
 */
package org.seltanix.rhinitee.client;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1676;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.seltanix.rhinitee.client.modules.InterfaceModule;
import org.seltanix.rhinitee.client.modules.ParticlesModule;
import org.seltanix.rhinitee.client.modules.TargetHudModule;
import org.seltanix.rhinitee.client.render.InterfaceRenderer;
import org.seltanix.rhinitee.client.render.ParticlesRenderer;
import org.seltanix.rhinitee.client.render.TrajectoryRenderer;
import org.seltanix.rhinitee.client.util.FontRenderer;

@Environment(EnvType.CLIENT)
public class RhiniteClient implements ClientModInitializer {

    public static class_304 configKey;
    public static FontRenderer fontRenderer;
    public static BindManager bindManager;
    public static InterfaceModule interfaceModule;
    public static ParticlesModule particlesModule;
    public static final TargetHudModule targetHudModule = new TargetHudModule();
    /**
     * Holds entity ids, not entities, in a set view over a ConcurrentHashMap, so adds, removes and
     * lookups need no outside locking.
     */
    private static final Set<Integer> MY_PROJECTILES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public void onInitializeClient() {
        TrajectoryConfig.load();
        TrajectoryRenderer.init();
        DiagnosticTool.runFullDiagnostics();

        fontRenderer = new FontRenderer();
        interfaceModule = new InterfaceModule();
        InterfaceRenderer.register();
        particlesModule = new ParticlesModule();
        WorldRenderEvents.LAST.register(ParticlesRenderer::render);
        ClientTickEvents.END_CLIENT_TICK.register(targetHudModule::tick);
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            class_642 server = client.method_1558();
            // When method_1558 returns null, an empty string is passed instead, so onServerJoin
            // never gets null here.
            targetHudModule.onServerJoin(server != null ? server.field_3761 : "");
        });

        bindManager = BindManager.getInstance();
        int savedKeyCode = TrajectoryConfig.get().guiKeyCode;

        // The callback hands the screen currently shown to the new PreviewScreen.
        bindManager.register("GUI", savedKeyCode, false, () -> {

            class_310 client = class_310.method_1551();

            // Skips opening when a PreviewScreen or GuiColorScreen is already up, so repeated
            // presses don't stack screens.
            if (!(client.field_1755 instanceof PreviewScreen) &&
                    !(client.field_1755 instanceof GuiColorScreen)) {
                client.method_1507(new PreviewScreen(client.field_1755));
            }

        });

        // Looked up only after register, so the "GUI" binding exists by this point.
        configKey = bindManager.getKeyBinding("GUI");

        // Remember projectiles shot by the local player
        ClientEntityEvents.ENTITY_LOAD.register((entity, world) -> {

            class_310 client = class_310.method_1551();

            // Entities that load before the local player exists (field_1724 null) are never
            // recorded.
            if (client.field_1724 != null && entity instanceof class_1676 projectile) {

                if (projectile.method_24921() != null
                        && projectile.method_24921().method_5667().equals(client.field_1724.method_5667())) {
                    MY_PROJECTILES.add(entity.method_5628());
                }

            }
        });

        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            // Removing on unload keeps the set from growing; removing an id that was never added
            // does nothing.
            MY_PROJECTILES.remove(entity.method_5628());
        });

    }

    public static boolean isMyProjectile(int entityId) {
        return MY_PROJECTILES.contains(entityId);
    }

    public static void updateLastKnownKeyCode(int keyCode) {

        // bindManager is null before onInitializeClient, so calls made earlier are ignored.
        if (bindManager != null) {
            bindManager.updateKey("GUI", keyCode);
        }
    }
}

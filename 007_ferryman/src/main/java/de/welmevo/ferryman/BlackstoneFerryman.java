/*
 * Boots the mod: the constructor attaches the four content registers and the setup listeners to
 * the mod event bus, and adds the gameplay listeners for entity damage, per-tick work and command
 * registration to the NeoForge game bus. It reads the access-database configuration last. The only
 * listener defined in this class supplies the ferryman entity's attribute set.
 */
package de.welmevo.ferryman;

import de.welmevo.ferryman.access.FerrymanAccessDatabase;
import de.welmevo.ferryman.block.BlackstonePortalRestorer;
import de.welmevo.ferryman.command.FerrymanCommands;
import de.welmevo.ferryman.entity.FerrymanAnchorData;
import de.welmevo.ferryman.entity.FerrymanEntity;
import de.welmevo.ferryman.network.FerrymanNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(BlackstoneFerryman.MOD_ID)
public final class BlackstoneFerryman {
    public static final String MOD_ID = "blackstone_ferryman";

    public BlackstoneFerryman(IEventBus modBus) {
        FerrymanContent.BLOCKS.register(modBus);
        FerrymanContent.ENTITIES.register(modBus);
        FerrymanContent.ITEMS.register(modBus);
        FerrymanContent.SOUNDS.register(modBus);
        modBus.addListener(this::attributes);
        modBus.addListener(FerrymanNetwork::register);
        modBus.addListener(FerrymanContent::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(FerrymanEntity::preventDamage);
        NeoForge.EVENT_BUS.addListener(FerrymanAnchorData::onServerTick);
        NeoForge.EVENT_BUS.addListener(BlackstonePortalRestorer::onServerTick);
        NeoForge.EVENT_BUS.addListener(FerrymanCommands::register);
        // Runs last in construction. The file reading happens here on the loading thread, but any
        // table creation is queued on the database's own worker thread.
        FerrymanAccessDatabase.get().initialize();
    }

    private void attributes(EntityAttributeCreationEvent event) {
        event.put(FerrymanContent.FERRYMAN.get(), FerrymanEntity.createAttributes().build());
    }
}

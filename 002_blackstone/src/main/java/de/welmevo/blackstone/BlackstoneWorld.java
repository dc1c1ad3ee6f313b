/*
 * Mod entry point that wires everything up from its constructor. The deferred registers for
 * blocks, items, features, block entities, sounds, structure types, structure piece types and
 * biome source types are attached to the mod event bus, along with the creative-tab listener.
 * Permission, command and player-death handlers go on the game event bus. The access database
 * singleton is initialized last, once all listeners are attached.
 */
package de.welmevo.blackstone;

import de.welmevo.blackstone.access.BlackstoneAccessDatabase;
import de.welmevo.blackstone.command.BlackstoneCommands;
import de.welmevo.blackstone.content.BlackstoneContent;
import de.welmevo.blackstone.permission.BlackstonePermissions;
import de.welmevo.blackstone.worldgen.BlackstoneBiomeSources;
import de.welmevo.blackstone.worldgen.BlackstoneStructures;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(BlackstoneWorld.MOD_ID)
public final class BlackstoneWorld {
    public static final String MOD_ID = "blackstone_world";
    public static final Logger LOGGER = LoggerFactory.getLogger("Blackstone World");

    public BlackstoneWorld(IEventBus modBus) {
        // Deferred registers must be attached to the mod bus during construction so their entries
        // are created when the registry events fire.
        BlackstoneContent.BLOCKS.register(modBus);
        BlackstoneContent.ITEMS.register(modBus);
        BlackstoneContent.FEATURES.register(modBus);
        BlackstoneContent.BLOCK_ENTITIES.register(modBus);
        BlackstoneContent.SOUNDS.register(modBus);
        BlackstoneStructures.STRUCTURE_TYPES.register(modBus);
        BlackstoneStructures.STRUCTURE_PIECE_TYPES.register(modBus);
        BlackstoneBiomeSources.TYPES.register(modBus);
        modBus.addListener(BlackstoneContent::addToCreativeTabs);
        // Permission gathering, command registration and player death are game-time events, so
        // they go on the NeoForge game bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(BlackstonePermissions::register);
        NeoForge.EVENT_BUS.addListener(BlackstoneCommands::register);
        NeoForge.EVENT_BUS.addListener(BlackstoneAccessDatabase::onPlayerDeath);
        BlackstoneAccessDatabase.get().initialize();
    }
}

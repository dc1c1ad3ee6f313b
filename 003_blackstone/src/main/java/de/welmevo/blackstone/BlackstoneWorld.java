/*
 * Wires the mod together at load time: block and item registries and the creative-tab hook go on
 * the mod bus, while the permission, command and player-death listeners go on the game event bus.
 * The access database is then set up from its config file before the constructor returns.
 */
package de.welmevo.blackstone;

import de.welmevo.blackstone.access.BlackstoneAccessDatabase;
import de.welmevo.blackstone.command.BlackstoneCommands;
import de.welmevo.blackstone.content.BlackstoneContent;
import de.welmevo.blackstone.permission.BlackstonePermissions;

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
        BlackstoneContent.BLOCKS.register(modBus);
        BlackstoneContent.ITEMS.register(modBus);
        modBus.addListener(BlackstoneContent::addToCreativeTabs);
        NeoForge.EVENT_BUS.addListener(BlackstonePermissions::register);
        NeoForge.EVENT_BUS.addListener(BlackstoneCommands::register);
        NeoForge.EVENT_BUS.addListener(BlackstoneAccessDatabase::onPlayerDeath);
        // Runs synchronously in the constructor, so the enabled flag is settled by the time
        // construction ends; only the table creation is passed to the background thread.
        BlackstoneAccessDatabase.get().initialize();
    }
}

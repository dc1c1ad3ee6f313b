package de.welmevo.blackstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import de.welmevo.blackstone.content.BlackstoneContent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

class BlackstoneContentTest {
    @Test
    void contentIsRegisteredAndListedInTheBuildingBlocksTab() {
        Host host = BlackstoneHost.start();

        assertEquals(25, BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("blackstone_world")).count());
        assertEquals(24, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("blackstone_world")).count());
        assertSame(BlackstoneContent.OLD_CHURCH_BELL.get(), BuiltInRegistries.SOUND_EVENT.get(id("old_church_bell")));
        assertSame(BlackstoneContent.CHURCH_PROXIMITY_TRIGGER_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("church_proximity_trigger")));
        List<ItemStack> tab = host.creativeTab(CreativeModeTabs.BUILDING_BLOCKS);
        assertEquals(24, tab.size());
        assertSame(BlackstoneContent.WEATHERED_BRICKS_ITEM.get(), tab.get(0).getItem());
        assertSame(BlackstoneContent.ROTTEN_FLOORBOARD_SLAB_ITEM.get(), tab.get(23).getItem());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("blackstone_world", path);
    }
}

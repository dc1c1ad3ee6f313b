/*
 * Starts a host in a temporary directory and checks the currency mod's content through the
 * platform registries and its creative tab. One test places coins with a real item use, so the
 * placed block's survival rule and the stack count are checked together. The other test reads the
 * tab's item list by position, so the order of that list is part of what is tested. Both tests
 * call Host.start on the same shared directory.
 */
package de.welmevo.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import de.welmevo.currency.blocks.PlacedCoinBlock;
import de.welmevo.currency.blocks.PlacedCoinPileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class WelmevoCurrencyAssetsTest {
    /**
     * Static, so both tests start their host on the same directory.
     */
    @TempDir
    static Path directory;

    /**
     * Block and item share this id, which is why the item lookup below can reuse it.
     */
    private static ResourceLocation coinBlock(String name) {
        return ResourceLocation.fromNamespaceAndPath("welmevo_coin_blocks", name);
    }

    @Test
    void coinBlocksAreRegisteredPlacedOnlyOnASturdyTopAndFallWithTheirSupport() {
        Host host = Host.start(directory);
        ServerLevel level = host.server().overworld();
        // Counts every registered block in the coin namespace, so adding or removing any coin
        // block changes the expected 20.
        long coinBlocks = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("welmevo_coin_blocks")).count();
        assertEquals(20, coinBlocks);
        Block coin = BuiltInRegistries.BLOCK.get(coinBlock("totenobolus"));
        assertInstanceOf(PlacedCoinBlock.class, coin);
        assertInstanceOf(PlacedCoinPileBlock.class, BuiltInRegistries.BLOCK.get(coinBlock("blackstone_pile_100")));
        // The name is the literal label passed at registration, so no translation is involved.
        assertEquals("Totenobolus", coin.getName().getString());
        assertEquals(coin, ((BlockItem) BuiltInRegistries.ITEM.get(coinBlock("totenobolus"))).getBlock());

        // Stone gives the floor a sturdy top. The pile's 3-pixel-high shape has no full top face,
        // so the use on the pile is expected to place nothing.
        BlockPos floor = new BlockPos(4, 70, 4);
        BlockPos pile = new BlockPos(6, 70, 6);
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(pile, BuiltInRegistries.BLOCK.get(coinBlock("blackstone_pile_100")).defaultBlockState());
        ServerPlayer player = host.login("Muenzleger", false);
        // Two coins: the placement on stone uses one, and the failed use on the pile must leave
        // the count at 1.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(coin.asItem(), 2));

        host.useItemOn(player, InteractionHand.MAIN_HAND, floor, Direction.UP);
        host.useItemOn(player, InteractionHand.MAIN_HAND, pile, Direction.UP);
        host.logout(player);

        assertEquals(coin, level.getBlockState(floor.above()).getBlock());
        assertTrue(level.getBlockState(pile.above()).isAir());
        assertEquals(1, player.getMainHandItem().getCount());
        // Removing the stone sends a neighbour update from below; the coin's DOWN check then finds
        // no support and turns it to air.
        level.removeBlock(floor, false);
        assertTrue(level.getBlockState(floor.above()).isAir());
    }

    @Test
    void currencyTabListsCoinsWithTheirData() {
        Host.start(directory);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("welmevo_currency", "currency"));
        List<ItemStack> items = tab.getDisplayItems();

        // Nine currency items followed by eighteen block items; index 9 is the first block item,
        // as the last assertion checks.
        assertEquals(9 + 18, items.size());
        // Index 3 is the 1000-crown coin, a plain gold nugget told apart only by its data
        // components.
        ItemStack crowns = items.get(3);
        assertTrue(crowns.is(Items.GOLD_NUGGET));
        assertEquals(new CustomModelData(711000), crowns.get(DataComponents.CUSTOM_MODEL_DATA));
        assertEquals("1000 Welmevo-Kronen", crowns.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals("Rechtsklick zum Einzahlen", crowns.get(DataComponents.LORE).lines().get(0).getString());
        // Compared as the tag's string form, so key order and quoting in the stored custom data
        // matter.
        assertEquals("{PublicBukkitValues:{\"haverfieldcurrency:coin_series\":\"welmevo\",\"haverfieldcurrency:coin_value\":1000}}",
            crowns.get(DataComponents.CUSTOM_DATA).toString());
        // Index 8 is the obolus; 730001 is the same model data the ferryman's payment check
        // counts, and the tab icon carries it too.
        ItemStack obolus = items.get(8);
        assertEquals(new CustomModelData(730001), obolus.get(DataComponents.CUSTOM_MODEL_DATA));
        assertEquals(new CustomModelData(730001), tab.getIconItem().get(DataComponents.CUSTOM_MODEL_DATA));
        assertEquals("Eine Münze für den letzten Übergang.", obolus.get(DataComponents.LORE).lines().get(0).getString());
        assertInstanceOf(BlockItem.class, items.get(9).getItem());
    }
}

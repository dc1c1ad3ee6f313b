/*
 * Registers placeable coin and coin-pile blocks under the welmevo_coin_blocks namespace, each with
 * a BlockItem of the same id. Each public constant's initializer calls coin() or pile(), which
 * queue a block in BLOCKS and then go through item() to queue its item in ITEMS. When the constant
 * is flagged creative, item() also adds the item to CREATIVE_ITEMS, and all of this happens during
 * class initialization. register() then attaches both registers to the mod bus, and
 * creativeItems() hands the collected list to the creative tab.
 */
package de.welmevo.currency.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CoinBlockContent {
    public static final String BLOCK_NAMESPACE = "welmevo_coin_blocks";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(BLOCK_NAMESPACE);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(BLOCK_NAMESPACE);
    // Block items shown in the currency creative tab
    private static final List<DeferredItem<BlockItem>> CREATIVE_ITEMS = new ArrayList<>();

    /**
     * The registers and the list above must stay declared before these constants, because static
     * fields initialize in text order and each initializer below uses them. The two test_ entries
     * pass creative false, so they are registered but kept out of the tab, while the other
     * eighteen are shown.
     */
    public static final RegisteredCoin TEST_WELMEVO_5 = coin("test_welmevo_5", "5 Welmevo-Kronen", false);
    public static final RegisteredCoin TEST_WELMEVO_PILE_5 = pile("test_welmevo_pile_5", "5 Welmevo-Kronen", false);
    public static final RegisteredCoin WELMEVO_5 = coin("welmevo_5", "5 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_10 = coin("welmevo_10", "10 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_100 = coin("welmevo_100", "100 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_1000 = coin("welmevo_1000", "1000 Welmevo-Kronen", true);
    public static final RegisteredCoin BLACKSTONE_5 = coin("blackstone_5", "5 Nox", true);
    public static final RegisteredCoin BLACKSTONE_10 = coin("blackstone_10", "10 Nox", true);
    public static final RegisteredCoin BLACKSTONE_100 = coin("blackstone_100", "100 Nox", true);
    public static final RegisteredCoin BLACKSTONE_1000 = coin("blackstone_1000", "1000 Nox", true);
    public static final RegisteredCoin TOTENOBOLUS = coin("totenobolus", "Totenobolus", true);
    public static final RegisteredCoin GLUED_TOTENOBOLUS = coin("glued_totenobolus", "Totenobolus · festgeklebt", true);
    public static final RegisteredCoin WELMEVO_PILE_5 = pile("welmevo_pile_5", "5 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_PILE_10 = pile("welmevo_pile_10", "10 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_PILE_100 = pile("welmevo_pile_100", "100 Welmevo-Kronen", true);
    public static final RegisteredCoin WELMEVO_PILE_1000 = pile("welmevo_pile_1000", "1000 Welmevo-Kronen", true);
    public static final RegisteredCoin BLACKSTONE_PILE_5 = pile("blackstone_pile_5", "5 Nox", true);
    public static final RegisteredCoin BLACKSTONE_PILE_10 = pile("blackstone_pile_10", "10 Nox", true);
    public static final RegisteredCoin BLACKSTONE_PILE_100 = pile("blackstone_pile_100", "100 Nox", true);
    public static final RegisteredCoin BLACKSTONE_PILE_1000 = pile("blackstone_pile_1000", "1000 Nox", true);

    /**
     * Call this from the mod constructor. Referencing the class has already queued all twenty
     * entries, so the registers hold them when they are attached.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    /**
     * Returns an unmodifiable copy in registration order: welmevo coins, blackstone coins, the two
     * obolus coins, then welmevo piles and blackstone piles.
     */
    public static List<DeferredItem<BlockItem>> creativeItems() {
        return List.copyOf(CREATIVE_ITEMS);
    }

    private static RegisteredCoin coin(String id, String label, boolean creative) {
        // The supplier runs only when the block registry fires, and it calls properties() each
        // time, so every block gets its own Properties instance.
        DeferredBlock<PlacedCoinBlock> block = BLOCKS.register(id, () -> new PlacedCoinBlock(properties(), label));
        return item(id, block, creative);
    }

    private static RegisteredCoin pile(String id, String label, boolean creative) {
        DeferredBlock<PlacedCoinPileBlock> block = BLOCKS.register(id, () -> new PlacedCoinPileBlock(properties(), label));
        return item(id, block, creative);
    }

    private static RegisteredCoin item(String id, DeferredBlock<? extends Block> block, boolean creative) {
        // block.get() sits inside the supplier because the block exists only after block
        // registration. Items register after blocks, so the block is bound by the time this runs.
        DeferredItem<BlockItem> item = ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        if (creative) CREATIVE_ITEMS.add(item);
        return new RegisteredCoin(block, item);
    }

    /**
     * Coins and piles share these properties: no collision box, no occlusion of neighbouring
     * faces, near-instant breaking at strength 0.15 and metal sounds.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.GOLD)
            .noCollission()
            .noOcclusion()
            .strength(0.15F)
            .sound(SoundType.METAL);
    }

    private CoinBlockContent() {
    }

    /**
     * Pairs a block holder with its item holder, and both share the id passed to coin() or pile().
     */
    public record RegisteredCoin(DeferredBlock<? extends Block> block,
                                 DeferredItem<BlockItem> item) {
    }
}

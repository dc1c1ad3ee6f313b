/*
 * Registers the mod's creative tab and builds the currency ItemStacks it shows. The constructor
 * first hands the mod bus to CoinBlockContent, which registers the placeable coin blocks and their
 * items, and then registers the tab. The tab lists plain coins made by coin(), followed by
 * CoinBlockContent's creative block items. Each currency stack is a gold nugget told apart only by
 * data components: a custom model number, a German name and lore line, and custom data holding the
 * series, the value and flag bytes.
 */
package de.welmevo.currency;

import de.welmevo.currency.blocks.CoinBlockContent;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(WelmevoCurrencyAssets.MOD_ID)
public final class WelmevoCurrencyAssets {
    public static final String MOD_ID = "welmevo_currency";

    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * The tab's id is welmevo_currency:currency, and withTabsBefore places it after the spawn egg
     * tab in the creative menu.
     */
    private static final DeferredHolder<CreativeModeTab, CreativeModeTab> CURRENCY_TAB = TABS.register("currency", () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup.welmevo_currency.currency"))
        .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
        .icon(() -> coin("obolus", 0, false))
        .displayItems((itemDisplayParameters, output) -> {
            // Both series list 5, 10, 100 and 1000 as non-placeable coins, so blackstone 100, for
            // example, gets model 720100 and the name "100 Nox".
            for (int value : new int[]{5, 10, 100, 1000}) {
                output.accept(coin("welmevo", value, false));
            }
            for (int value : new int[]{5, 10, 100, 1000}) {
                output.accept(coin("blackstone", value, false));
            }
            output.accept(coin("obolus", 0, false));
            // Block items come last, in the order CoinBlockContent registered them. get() resolves
            // each deferred item, so this relies on the block items being registered before the
            // tab's contents are built.
            CoinBlockContent.creativeItems().forEach(itemLike -> output.accept(itemLike.get()));
        }).build());

    /**
     * The block content comes first because calling its static method also runs its class
     * initializer, which queues every coin block and item before its registers are attached to the
     * bus.
     */
    public WelmevoCurrencyAssets(IEventBus modBus) {
        CoinBlockContent.register(modBus);
        TABS.register(modBus);
    }

    private static ItemStack coin(String series, int value, boolean placeable) {
        return currencyItem(series, value, placeable, false, false);
    }

    /**
     * Piles are always placeable. For example, welmevo 10 gives model 910010.
     */
    private static ItemStack pile(String series, int value) {
        return currencyItem(series, value, true, true, false);
    }

    /**
     * Marked both placeable and glued, so it gets model 830002, the fixed name "Totenobolus ·
     * festgeklebt" and the joke-item lore.
     */
    private static ItemStack gluedObolus() {
        return currencyItem("obolus", 0, true, false, true);
    }

    private static ItemStack currencyItem(String series, int value, boolean placeable, boolean pile, boolean glued) {
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET);
        // Model id: 7xxxxx plain coin, 8xxxxx placeable coin, 9xxxxx pile; second digit selects the series
        int model = glued ? 830002 : pile ? (series.equals("welmevo") ? 910000 : 920000) + value : switch (series) {
            case "welmevo" -> (placeable ? 810000 : 710000) + value;
            case "blackstone" -> (placeable ? 820000 : 720000) + value;
            default -> placeable ? 830001 : 730001;
        };
        // For 1000 the results are 711000, 811000 and 911000 (plain, placeable, pile) for welmevo,
        // and 721000, 821000 and 921000 for blackstone.
        if (value == 1000 && series.equals("welmevo")) model = pile ? 911000 : placeable ? 811000 : 711000;
        if (value == 1000 && series.equals("blackstone")) model = pile ? 921000 : placeable ? 821000 : 721000;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(model));
        // Every series except welmevo gets " Nox". The leading space separates it from the
        // number, e.g. "10 Nox".
        String currency = series.equals("welmevo") ? " Welmevo-Kronen" : " Nox";
        // The obolus name ignores the value. A blackstone pile of 10 reads "Münzhaufen · 10 Nox".
        String name = glued ? "Totenobolus · festgeklebt" : series.equals("obolus") ? "Totenobolus" :
            pile ? "Münzhaufen · " + value + currency : value + currency;
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        // The first matching case picks the lore, so a placeable obolus gets the "Fundstück" text
        // rather than the obolus line.
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(glued ? "Team-Scherzartikel · bleibt nach dem Setzen liegen" :
            pile ? "Kleiner Münzhaufen · platzierbares Fundstück" :
            placeable ? "Fundstück · kann verborgen werden" :
            series.equals("obolus") ? "Eine Münze für den letzten Übergang." :
            "Rechtsklick zum Einzahlen"))));
        // Stored under PublicBukkitValues so the server-side plugin can read the coin data
        CompoundTag bukkitValues = new CompoundTag();
        // Series and value are always written, with value 0 for the obolus. Each of the three
        // flags is written as byte 1 only when it is set and is otherwise absent.
        bukkitValues.putString("haverfieldcurrency:coin_series", series);
        bukkitValues.putInt("haverfieldcurrency:coin_value", value);
        if (placeable) bukkitValues.putByte("haverfieldcurrency:placeable", (byte) 1);
        if (pile) bukkitValues.putByte("haverfieldcurrency:coin_pile", (byte) 1);
        if (glued) bukkitValues.putByte("haverfieldcurrency:glued", (byte) 1);
        CompoundTag customData = new CompoundTag();
        customData.put("PublicBukkitValues", bukkitValues);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        return stack;
    }
}

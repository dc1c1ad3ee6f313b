// Stand-in for Minecraft's CreativeModeTab (host, not rebuilt): a title, an icon and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private final List<ResourceKey<CreativeModeTab>> tabsAfter;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.title;
        this.iconGenerator = builder.icon;
        this.displayItemsGenerator = builder.displayItems;
        this.tabsBefore = builder.tabsBefore;
        this.tabsAfter = builder.tabsAfter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Fills the tab as the creative inventory does and returns what it lists; the same stack twice is an error. */
    public List<ItemStack> getDisplayItems() {
        // Unlike Minecraft, where getDisplayItems returns the collection last filled by
        // buildContents, this stub runs the generator again on every call and returns a new list
        // each time.
        List<ItemStack> items = new ArrayList<>();
        // These parameters carry nothing here, while Minecraft's hold the enabled features, the
        // permission flag and a registry lookup for the generator to read.
        displayItemsGenerator.accept(new ItemDisplayParameters(), new Output() {
            @Override
            public void accept(ItemStack stack) {
                if (items.stream().anyMatch(listed -> ItemStack.isSameItemSameComponents(listed, stack))) {
                    throw new IllegalStateException("Same stack added twice to a creative tab: " + stack);
                }
                items.add(stack);
            }
        });
        return items;
    }

    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    public static final class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItems = (parameters, output) -> {
        };
        private List<ResourceKey<CreativeModeTab>> tabsBefore = List.of();
        private List<ResourceKey<CreativeModeTab>> tabsAfter = List.of();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsBefore = List.of(tabs);
            return this;
        }

        @SafeVarargs
        public final Builder withTabsAfter(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsAfter = List.of(tabs);
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}

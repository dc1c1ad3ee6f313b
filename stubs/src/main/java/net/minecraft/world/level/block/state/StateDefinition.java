// Stand-in for Minecraft's StateDefinition (host, not rebuilt): the properties a block declares.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final S any;

    private StateDefinition(O owner, List<Property<?>> properties, java.util.function.Function<StateDefinition<O, S>, S> first) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(properties);
        this.any = first.apply(this);
    }

    /** The state with the first possible value of each property. */
    public S any() {
        return any;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public Property<?> getProperty(String name) {
        return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            // Properties are added without Minecraft's checks for duplicates, and create makes
            // only the one state the function returns, not every combination.
            Collections.addAll(properties, added);
            return this;
        }

        public StateDefinition<O, S> create(java.util.function.Function<StateDefinition<O, S>, S> first) {
            return new StateDefinition<>(owner, properties, first);
        }
    }
}

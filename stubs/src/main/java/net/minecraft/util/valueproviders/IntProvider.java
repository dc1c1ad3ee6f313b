// Stand-in for Minecraft's IntProvider (host, not rebuilt): a whole number drawn from a random source. CODEC reads a
// bare number as a constant or {"min_inclusive", "max_inclusive"} as a uniform range.
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public static final Codec<IntProvider> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(IntProvider input, DynamicOps<T> ops, T prefix) {
            if (input instanceof ConstantInt constant) {
                return Codec.INT.encode(constant.getValue(), ops, prefix);
            }
            // The game writes and reads a "type" field for providers that are not constant; the
            // stub writes none and reads every map as a uniform range.
            java.util.Map<String, T> map = new java.util.LinkedHashMap<>();
            map.put("min_inclusive", ops.createNumeric(input.getMinValue()));
            map.put("max_inclusive", ops.createNumeric(input.getMaxValue()));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<IntProvider, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Integer, T>> constant = Codec.INT.decode(ops, input);
            if (!constant.isError()) {
                return constant.map(pair -> Pair.of(ConstantInt.of(pair.getFirst()), pair.getSecond()));
            }
            return ops.getMapValues(input).flatMap(map -> Codec.INT.parse(ops, map.get("min_inclusive"))
                .flatMap(min -> Codec.INT.parse(ops, map.get("max_inclusive")).map(max -> Pair.<IntProvider, T>of(UniformInt.of(min, max), input))));
        }
    };

    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}

// Stand-in for Minecraft's Climate (host, not rebuilt): the six climate parameters (quantized to longs, 10000 per unit),
// the points and ranges biomes are listed at, and the sampler a level asks for a position's climate.
package net.minecraft.world.level.biome;

import java.util.List;

import com.mojang.datafixers.util.Pair;

public final class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    private Climate() {
    }

    public static long quantizeCoord(float coord) {
        return (long) (coord * QUANTIZATION_FACTOR);
    }

    public static float unquantizeCoord(long coord) {
        return coord / QUANTIZATION_FACTOR;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness), quantizeCoord(erosion),
            quantizeCoord(depth), quantizeCoord(weirdness));
    }

    /** One position's climate. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        long[] toParameterArray() {
            return new long[] {temperature, humidity, continentalness, erosion, depth, weirdness};
        }
    }

    /** A range of one parameter. */
    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        /** How far the value lies outside the range (0 inside). */
        public long distance(long value) {
            return value < min ? min - value : value > max ? value - max : 0L;
        }
    }

    /** Where a biome sits in climate space: a range per parameter and an offset that makes it less likely. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion, Parameter depth,
            Parameter weirdness, long offset) {
        long fitness(TargetPoint target) {
            long[] values = target.toParameterArray();
            Parameter[] ranges = {temperature, humidity, continentalness, erosion, depth, weirdness};
            long sum = offset * offset;
            for (int i = 0; i < ranges.length; i++) {
                long distance = ranges[i].distance(values[i]);
                sum += distance * distance;
            }
            return sum;
        }
    }

    public static ParameterPoint parameters(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness,
            float offset) {
        return new ParameterPoint(Parameter.point(temperature), Parameter.point(humidity), Parameter.point(continentalness), Parameter.point(erosion),
            Parameter.point(depth), Parameter.point(weirdness), quantizeCoord(offset));
    }

    /** Values listed at climate points; findValue gives the value whose point lies nearest the target. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) {
                throw new IllegalArgumentException("Need at least one value");
            }
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        public T findValue(TargetPoint target) {
            Pair<ParameterPoint, T> best = values.get(0);
            long bestFitness = best.getFirst().fitness(target);
            for (Pair<ParameterPoint, T> entry : values) {
                long fitness = entry.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    best = entry;
                    bestFitness = fitness;
                }
            }
            return best.getSecond();
        }
    }

    /** Gives the climate at a position in quart (biome) coordinates. */
    @FunctionalInterface
    public interface Sampler {
        TargetPoint sample(int quartX, int quartY, int quartZ);
    }
}

// Stand-in for Minecraft's RandomSource: a random number source over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only nextInt(bound), nextFloat and nextDouble, fewer than Minecraft's interface.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) { return random.nextInt(bound); }

            @Override
            public float nextFloat() { return random.nextFloat(); }

            @Override
            public double nextDouble() { return random.nextDouble(); }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();
}

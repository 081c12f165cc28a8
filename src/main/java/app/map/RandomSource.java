/*
 * Wraps java.util.Random for integer draws, either unseeded or from a fixed seed.
 */
package app.map;

import java.util.Random;

public final class RandomSource {
    private Random random;

    public RandomSource() {
        this.random = new Random();
    }

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public final int nextInt(int bound) {
        return this.random.nextInt(bound);
    }

    /**
     * The result lies in [min, max): nextRange(5, 8) returns 5, 6 or 7. max must be greater than
     * min.
     */
    public final int nextRange(int min, int max) {
        return min + this.random.nextInt(max - min);
    }
}

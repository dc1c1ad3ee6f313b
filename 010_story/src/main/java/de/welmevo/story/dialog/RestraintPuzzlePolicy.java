/*
 * Packs four symbols, each 0–3, into one base-four integer with the first symbol as the most
 * significant digit, and computes the expected answer for a shown clue under one of four variants.
 */
package de.welmevo.story.dialog;

/**
 * Pure, testable rule set. A full clue is four base-four symbols, encoded
 * in 256 values.
 */
public final class RestraintPuzzlePolicy {
    public static final int SYMBOL_COUNT = 4;
    public static final int SEQUENCE_LENGTH = 4;
    public static final int VARIANT_COUNT = 4;

    /**
     * Shifts the sequence one base-four digit left and adds the symbol, e.g. append(append(0, 2),
     * 3) = 11; the sequence itself is not range-checked.
     */
    public static int append(int sequence, int symbol) {
        if (symbol < 0 || symbol >= SYMBOL_COUNT) {
            throw new IllegalArgumentException("symbol must be between 0 and 3");
        }
        return sequence * SYMBOL_COUNT + symbol;
    }

    /**
     * Fills the array from the end, so 11 decodes to [0, 0, 2, 3]; digits above the fourth are
     * dropped, and floorMod keeps negative input in 0–3.
     */
    public static int[] decode(int sequence) {
        int[] result = new int[SEQUENCE_LENGTH];
        for (int index = SEQUENCE_LENGTH - 1; index >= 0; index--) {
            result[index] = Math.floorMod(sequence, SYMBOL_COUNT);
            sequence = Math.floorDiv(sequence, SYMBOL_COUNT);
        }
        return result;
    }

    public static int answer(int clue, int variant) {
        int[] shown = decode(clue);
        int[] answer = new int[SEQUENCE_LENGTH];
        // Variant 0 copies, 1 reverses, 2 rotates left by one, and 3 XORs each symbol with 1
        // (swapping 0/1 and 2/3). For clue 27 = [0, 1, 2, 3] the answers are 27, 228, 108 and 78.
        switch (variant) {
            case 0 -> System.arraycopy(shown, 0, answer, 0, SEQUENCE_LENGTH);
            case 1 -> {
                for (int index = 0; index < answer.length; index++) {
                    answer[index] = shown[answer.length - index - 1];
                }
            }
            case 2 -> {
                for (int index = 0; index < answer.length; index++) {
                    answer[index] = shown[(index + 1) % answer.length];
                }
            }
            case 3 -> {
                for (int index = 0; index < answer.length; index++) {
                    answer[index] = shown[index] ^ 1;
                }
            }
            default -> throw new IllegalArgumentException("unknown puzzle variant " + variant);
        }
        // Re-encoding through append keeps the answer within 0–255.
        int encoded = 0;
        for (int symbol : answer) encoded = append(encoded, symbol);
        return encoded;
    }

    private RestraintPuzzlePolicy() {}
}

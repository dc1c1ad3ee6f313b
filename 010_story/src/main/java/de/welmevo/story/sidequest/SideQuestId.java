/*
 * Defines three side quests. Each has a serialized id, a four-symbol sequence that the sequence
 * blocks must follow, and four dial targets indexed by dial node. The accessors hand out clones,
 * so callers cannot alter the arrays the constants share. next() cycles through the quests in
 * declaration order for block configuration. parse maps command-style text back to a constant.
 */
package de.welmevo.story.sidequest;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum SideQuestId implements StringRepresentable {
    THIRTEENTH_SIGN("thirteenth_sign", new int[]{2, 0, 3, 1}, new int[]{2, 0, 1, 3}),
    UNNUMBERED_HOUSE("unnumbered_house", new int[]{1, 3, 0, 2}, new int[]{3, 1, 2, 0}),
    BLIND_SHAFT("blind_shaft", new int[]{3, 1, 2, 0}, new int[]{1, 3, 0, 2});

    private final String id;
    private final int[] sequence;
    private final int[] dialTargets;

    SideQuestId(String id, int[] sequence, int[] dialTargets) {
        this.id = id;
        this.sequence = sequence;
        this.dialTargets = dialTargets;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public String translation(String suffix) {
        return "sidequest.welmevo_story." + id + "." + suffix;
    }

    public int[] sequence() {
        // Returning a copy keeps the enum's target array unchanged when a caller modifies the
        // result.
        return sequence.clone();
    }

    public int[] dialTargets() {
        return dialTargets.clone();
    }

    public SideQuestId next() {
        SideQuestId[] values = values();
        // Wraps past the last constant: BLIND_SHAFT is followed by THIRTEENTH_SIGN.
        return values[(ordinal() + 1) % values.length];
    }

    public static SideQuestId parse(String value) {
        // Lowercasing and turning hyphens into underscores means both "blind-shaft" and
        // "BLIND_SHAFT" match. Text that matches no quest yields null, so callers must check for
        // it.
        String normalized = value.toLowerCase(java.util.Locale.ROOT).replace('-', '_');
        for (SideQuestId quest : values()) {
            if (quest.id.equals(normalized) || quest.name().toLowerCase(java.util.Locale.ROOT).equals(normalized)) return quest;
        }
        return null;
    }
}

/*
 * A story document that also carries a fragment number and does nothing when used on a block.
 */
package de.welmevo.story.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class PlanFragmentItem extends StoryDocumentItem {
    private final int fragment;

    public PlanFragmentItem(String documentId, int lineCount, int fragment, Properties properties) {
        super(documentId, lineCount, properties);
        this.fragment = fragment;
    }

    public int fragment() {
        return fragment;
    }

    /**
     * Always FAIL, so using a plan fragment against a block has no effect.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.FAIL;
    }
}

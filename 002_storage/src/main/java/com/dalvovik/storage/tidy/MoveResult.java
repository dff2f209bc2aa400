package com.dalvovik.storage.tidy;

/**
 * Result of one {@link TidyIO#move}. {@code moved} items went from the source
 * slot to a destination. {@code slotsFilled} is how many empty slots the move
 * consumed; {@code sourceEmptied} is whether the source slot ended up empty.
 * The condensation delta is {@code (sourceEmptied ? 1 : 0) - slotsFilled}.
 */
public record MoveResult(int moved, int slotsFilled, boolean sourceEmptied) {
    /**
     * Zero moved, zero slots filled and the source kept, so its condensation delta is 0.
     */
    public static final MoveResult NONE = new MoveResult(0, 0, false);
}

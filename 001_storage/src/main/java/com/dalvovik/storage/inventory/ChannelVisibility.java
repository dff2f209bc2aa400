package com.dalvovik.storage.inventory;

import java.util.UUID;
import java.util.function.BiPredicate;

/**
 * How widely a channel is shared: which players may use it besides its owner.
 */
public enum ChannelVisibility {
    /**
     * Private to its owner. The fallback for unknown ids.
     */
    PRIVATE,
    /**
     * Shared within the owner's party.
     */
    PARTY,
    /**
     * Shared with every player.
     */
    PUBLIC;

    /**
     * The array is cached so lookups don't copy values() each time. Callers must not write to it.
     */
    public static final ChannelVisibility[] VALUES = values();

    public static ChannelVisibility byId(int id) {
        // Negative or too-large ids fall back to PRIVATE, never to an exception.
        return id >= 0 && id < VALUES.length ? VALUES[id] : PRIVATE;
    }

    /**
     * Whether {@code player} may use a channel owned by {@code owner} at this visibility.
     *
     * @param sameParty a two-party predicate, only asked for a PARTY channel; ignored otherwise, so a caller
     *                  can pass null for the other visibilities
     */
    public boolean allows(UUID owner, UUID player, BiPredicate<UUID, UUID> sameParty) {
        return switch (this) {
            case PRIVATE -> owner.equals(player);
            // The party test runs only when the player isn't the owner. Owner must not be null for
            // any visibility but PUBLIC.
            case PARTY -> owner.equals(player) || sameParty.test(owner, player);
            case PUBLIC -> true;
        };
    }

    /**
     * @param partyAvailable whether the party setting is offered to cycle into; skipped otherwise
     * @param reverse        whether to cycle backwards
     * @return the visibility cycled one step from this one (wrapping), skipping {@link #PARTY} when it can't be used
     */
    public ChannelVisibility next(boolean partyAvailable, boolean reverse) {
        // Adding VALUES.length keeps the index non-negative when going backwards. From PRIVATE in
        // reverse: (0 + 3 - 1) % 3 = 2, which is PUBLIC.
        ChannelVisibility candidate = VALUES[(ordinal() + VALUES.length + (reverse ? -1 : 1)) % VALUES.length];
        // The recursive step moves one more place past PARTY. Only one PARTY exists, so this
        // recurses at most once.
        return partyAvailable || candidate != PARTY ? candidate : candidate.next(false, reverse);
    }
}

// Stand-in for Open Parties and Claims' claim protection: whether a claim stops an interaction.
package xaero.pac.common.server.claims.protection.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public interface IChunkProtectionAPI {
    /** True when the interaction is stopped by a claim. */
    boolean onBlockInteraction(Entity entity, InteractionHand hand, ItemStack heldItem, ServerLevel level, BlockPos pos, Direction direction,
            boolean breaking, boolean messages, boolean targetsEntity);
}

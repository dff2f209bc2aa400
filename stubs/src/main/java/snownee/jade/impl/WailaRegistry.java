// Stand-in for Jade's plugin loading and its look-at tooltip: builds the mods' @WailaPlugin classes,
// lets them register their providers, and, for a block the player looks at, runs the server data
// providers of its block entity and then the tooltip providers of its block. The host's launcher
// loads it after the mods are loaded.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

public final class WailaRegistry {
    private record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> type) {}
    private record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> type) {}

    private static final List<DataProvider> DATA = new ArrayList<>();
    private static final List<ComponentProvider> COMPONENTS = new ArrayList<>();

    private WailaRegistry() {}

    public static void load(List<Class<?>> modClasses) throws ReflectiveOperationException {
        for (Class<?> type : modClasses) {
            if (type.getAnnotation(WailaPlugin.class) == null) continue;
            IWailaPlugin plugin = (IWailaPlugin) type.getConstructor().newInstance();
            plugin.register((provider, be) -> DATA.add(new DataProvider(provider, be)));
            plugin.registerClient((provider, block) -> COMPONENTS.add(new ComponentProvider(provider, block)));
        }
    }

    /** The tooltip lines Jade shows for the block the player looks at. */
    public static List<String> tooltip(Level level, Player player, BlockPos pos, boolean details) {
        BlockEntity be = level.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        BlockAccessor serverSide = new BlockAccessor(level, player, pos, be, data, details);
        for (DataProvider d : DATA) if (d.type().isInstance(be)) d.provider().appendServerData(data, serverSide);
        BlockAccessor accessor = new BlockAccessor(level, player, pos, be, data.copy(), details);
        IElementHelper.Lines lines = new IElementHelper.Lines();
        Block block = level.getBlockState(pos).getBlock();
        for (ComponentProvider c : COMPONENTS) if (c.type().isInstance(block)) c.provider().appendTooltip(lines, accessor, new IPluginConfig() {});
        return lines.text();
    }
}

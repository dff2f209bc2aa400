/*
 * Feeds the Jade tooltip for filter blocks. On the server it copies the block's status, and for a
 * disposal block its destroyed total, into the data tag. On the client it rebuilds the tooltip
 * lines from that tag alone. The status travels as its enum ordinal in one byte, and
 * FilterBlockStatus.byId turns it back into a status on the client.
 */
package com.dalvovik.storage.jade;

import com.dalvovik.storage.block.entity.AbstractFilterBlockEntity;
import com.dalvovik.storage.block.entity.DisposalBlockEntity;
import com.dalvovik.storage.doctor.DoctorFormat;
import com.dalvovik.storage.util.FilterBlockStatus;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

// Jade tooltip for the filter blocks: their status, plus the destroyed counter for the disposal.
public enum FilterBlockProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    /**
     * A single enum constant gives Jade one shared provider instance to register for both the
     * server-data and the tooltip roles.
     */
    INSTANCE;

    @Override
    public class_2960 getUid() {
        return JadePlugin.FILTER_BLOCK;
    }

    @Override
    public void appendServerData(class_2487 data, BlockAccessor accessor) {
        // The cast requires the looked-at block entity to be an AbstractFilterBlockEntity, so the
        // provider must only be registered for filter blocks.
        var te = (AbstractFilterBlockEntity) accessor.getBlockEntity();
        data.method_10567("status", (byte) te.getStatus().ordinal());
        if (te instanceof DisposalBlockEntity d) {
            // Only disposal blocks write this key, and appendTooltip uses its presence to decide
            // whether to add the counter line.
            data.method_10544("destroyed", d.getDestroyed().getTotal());
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        var data = accessor.getServerData();
        // With no status in the tag, nothing is shown, so the client never decodes default values.
        if (!data.method_10545("status")) {
            return;
        }
        var status = FilterBlockStatus.byId(data.method_10571("status"));
        tooltip.add(class_2561.method_43469(
                "tooltip.simple_storage_remastered.filter_block.status",
                class_2561.method_43471(status.getTranslationKey())
        ));
        if (data.method_10545("destroyed")) {
            // The total is clamped to at least zero before formatting, so a stored -5 shows as 0.
            tooltip.add(class_2561.method_43469(
                    "tooltip.simple_storage_remastered.disposal.destroyed",
                    DoctorFormat.count(Math.max(0L, data.method_10537("destroyed")))
            ));
        }
    }
}

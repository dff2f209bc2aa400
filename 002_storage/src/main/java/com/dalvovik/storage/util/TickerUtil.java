/*
 * Builds a block-entity ticker for the world's side, calling updateClient on client worlds and
 * updateServer on server ones; a false flag for that side yields null, and the entity must
 * implement the matching interface for the cast.
 */
package com.dalvovik.storage.util;

import net.minecraft.class_1937;
import net.minecraft.class_2586;
import net.minecraft.class_5558;

public class TickerUtil {

    public static <T extends class_2586> class_5558<T> createTicker(class_1937 world, boolean client, boolean server) {
        return world.field_9236 ?
                (client ? (level,pos,state,tile) -> ((TickableClient) tile).updateClient() : null) :
                (server ? (level,pos,state,tile) -> ((TickableServer) tile).updateServer() : null);
    }

    public interface TickableClient {
        void updateClient();
    }

    public interface TickableServer {
        void updateServer();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}

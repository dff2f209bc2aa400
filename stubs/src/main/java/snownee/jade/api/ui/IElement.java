// Stand-in for Jade's tooltip element: something drawn in a tooltip, with its size and offset.
package snownee.jade.api.ui;

import net.minecraft.world.phys.Vec2;

public interface IElement {
    IElement size(Vec2 size);

    IElement translate(Vec2 offset);

    /** The narration text; null for none. */
    IElement message(String message);
}

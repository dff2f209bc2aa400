// Stand-in for JEI's ghost ingredient handler: the places on a screen where a dragged ingredient may be dropped.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

public interface IGhostIngredientHandler<T extends Screen> {
    <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart);

    void onComplete();

    /** A drop area on the screen, and what a drop there does. */
    interface Target<I> {
        Rect2i getArea();

        void accept(I ingredient);
    }
}

// Stand-in for Jade's element helper: makes items, boxes and nested tooltips as elements.
package snownee.jade.api.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import snownee.jade.api.ITooltip;

public interface IElementHelper {
    IElementHelper INSTANCE = new IElementHelper() {};

    static IElementHelper get() { return INSTANCE; }

    /** An empty tooltip to fill and box. */
    default ITooltip tooltip() { return new Lines(); }

    default IElement item(ItemStack stack, float scale) { return new Element(stack.getHoverName()); }

    default IElement box(ITooltip tooltip, BoxStyle style) { return new Element(Component.literal(String.join("\n", ((Lines) tooltip).text()))); }

    /** Host: a tooltip as the lines of text it shows. */
    class Lines implements ITooltip {
        public final List<Object> lines = new ArrayList<>();

        @Override
        public void add(Component line) { lines.add(line); }

        @Override
        public void add(IElement element) { lines.add(element); }

        public List<String> text() {
            List<String> out = new ArrayList<>();
            for (Object o : lines) out.add(o instanceof Component c ? c.getString() : ((Element) o).text.getString());
            return out;
        }
    }

    /** Host: an element shown as its text. */
    class Element implements IElement {
        final Component text;

        Element(Component text) {
            this.text = text;
        }

        @Override
        public IElement size(Vec2 size) { return this; }

        @Override
        public IElement translate(Vec2 offset) { return this; }

        @Override
        public IElement message(String message) { return this; }
    }
}

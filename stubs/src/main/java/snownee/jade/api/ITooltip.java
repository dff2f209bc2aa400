// Stand-in for Jade's tooltip: lines of text and elements.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(Component line);

    void add(IElement element);
}

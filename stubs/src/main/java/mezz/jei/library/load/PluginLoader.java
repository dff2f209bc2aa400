// Stand-in for JEI's plugin loading: builds the mods' @JeiPlugin classes, lets them register their
// GUI handlers, then tells them the runtime is available. The host's launcher runs it after the mods
// are loaded; ghostTargets asks the handlers registered for a screen, as a drag over it does.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public final class PluginLoader {
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    private static final Map<Class<?>, IGhostIngredientHandler<?>> GHOST_HANDLERS = new LinkedHashMap<>();

    private PluginLoader() {}

    public static void load(List<Class<?>> modClasses) throws ReflectiveOperationException {
        for (Class<?> type : modClasses) {
            if (type.getAnnotation(JeiPlugin.class) != null) PLUGINS.add((IModPlugin) type.getConstructor().newInstance());
        }
        IGuiHandlerRegistration registration = new IGuiHandlerRegistration() {
            @Override
            public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
                GHOST_HANDLERS.put(guiClass, handler);
            }
        };
        for (IModPlugin plugin : PLUGINS) plugin.registerGuiHandlers(registration);
        IJeiRuntime runtime = new IJeiRuntime() {};
        for (IModPlugin plugin : PLUGINS) plugin.onRuntimeAvailable(runtime);
    }

    public static List<IModPlugin> plugins() { return PLUGINS; }

    /** The drop targets an item stack dragged over the screen gets from the handlers registered for its class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<IGhostIngredientHandler.Target<ItemStack>> ghostTargets(Screen screen, ItemStack stack) {
        ITypedIngredient<ItemStack> typed = new ITypedIngredient<>() {
            @Override
            public IIngredientType<ItemStack> getType() { return VanillaTypes.ITEM_STACK; }

            @Override
            public ItemStack getIngredient() { return stack; }
        };
        List<IGhostIngredientHandler.Target<ItemStack>> out = new ArrayList<>();
        for (Map.Entry<Class<?>, IGhostIngredientHandler<?>> e : GHOST_HANDLERS.entrySet()) {
            if (e.getKey().isInstance(screen)) out.addAll(((IGhostIngredientHandler) e.getValue()).getTargetsTyped(screen, typed, true));
        }
        return out;
    }
}

// Stand-in for REI's plugin provider: hands REI the plugins of one kind.
package me.shedaniel.rei.api.common.plugins;

import java.util.Collection;

public interface REIPluginProvider<P> {
    Collection<P> provide();

    Class<P> getPluginProviderClass();
}

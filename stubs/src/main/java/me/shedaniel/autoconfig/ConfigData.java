// Stand-in for Cloth Config's AutoConfig: the interface a config class implements.
package me.shedaniel.autoconfig;

public interface ConfigData {
    /** Called after each load, before the config is handed out. */
    default void validatePostLoad() {
    }
}

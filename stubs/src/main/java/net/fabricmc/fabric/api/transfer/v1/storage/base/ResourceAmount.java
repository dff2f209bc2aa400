// Stand-in for the Fabric Transfer API's resource-and-amount pair.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

public record ResourceAmount<T>(T resource, long amount) {
}

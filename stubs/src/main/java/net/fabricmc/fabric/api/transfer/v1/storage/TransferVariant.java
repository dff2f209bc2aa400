// Stand-in for the Fabric Transfer API's transfer variant: an immutable resource kind (an item or fluid with its data).
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface TransferVariant<O> {
    /** True for the variant that stands for "nothing". */
    boolean isBlank();

    /** The item or fluid of this variant. */
    O getObject();
}

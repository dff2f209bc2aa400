// Stand-in for NeoForge's holder of data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    <T> boolean hasData(Supplier<AttachmentType<T>> type);

    /** The attachment, created from the type's default (and so attached) where there is none. */
    <T> T getData(Supplier<AttachmentType<T>> type);

    <T> T setData(Supplier<AttachmentType<T>> type, T data);

    <T> T removeData(Supplier<AttachmentType<T>> type);
}

/*
 * Contract for objects that accept a compound tag of data.
 */
package com.dalvovik.storage.util;

import net.minecraft.class_2487;

public interface IDataReceiver {
    void receive(class_2487 data);
}

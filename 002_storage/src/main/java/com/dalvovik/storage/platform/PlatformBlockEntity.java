/*
 * Base block entity that counts as valid only while method_11015 returns false. It provides empty
 * hooks, one for the load listener and one for capability invalidation, which subclasses may
 * override.
 */
package com.dalvovik.storage.platform;

import com.dalvovik.storage.util.IValidInfo;
import com.dalvovik.storage.util.TickerUtil;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class PlatformBlockEntity extends class_2586 implements IValidInfo, TickerUtil.OnLoadListener {

	public PlatformBlockEntity(final class_2591<?> blockEntityTypeIn, final class_2338 pos, final class_2680 state) {
		super(blockEntityTypeIn, pos, state);
	}

	@Override
	public boolean isObjectValid() {
		return !this.method_11015();
	}

	@Override
	public void onLoad() {}

	protected void markCapsInvalid() {}
}

package com.dalvovik.storage.platform;

import java.util.List;

import net.minecraft.class_314;

/**
 * Menus that expose their recipe-book categories.
 */
public interface NeoForgeMenu {

	/**
	 * Categories shown by this menu's recipe book.
	 */
	List<class_314> getRecipeBookCategories();
}

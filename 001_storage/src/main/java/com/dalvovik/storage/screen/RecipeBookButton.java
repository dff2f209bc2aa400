/*
 * Button fixed at 20 by 18, drawn with class_507.field_45550 and running the supplied action.
 */
package com.dalvovik.storage.screen;

import net.minecraft.class_344;
import net.minecraft.class_4185;
import net.minecraft.class_507;

public class RecipeBookButton extends class_344 {
	public RecipeBookButton(int x, int y, class_4185.class_4241 onPress) {
		super(x, y, 20, 18, class_507.field_45550, onPress);
	}
}

// Stand-in for JEI's ingredient type: what kind of thing an ingredient is.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}

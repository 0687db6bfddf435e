// Stand-in for JEI 15 (not shipped): tells JEI which subtype an ingredient is ("" for none).
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
	String NONE = "";

	String apply(T ingredient, UidContext context);
}

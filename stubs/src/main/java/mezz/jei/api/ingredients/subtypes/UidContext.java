// Stand-in for JEI 15 (not shipped): where a subtype id is asked for.
package mezz.jei.api.ingredients.subtypes;

/**
 * Empty here, though JEI's UidContext has Ingredient and Recipe.
 */
public enum UidContext {}

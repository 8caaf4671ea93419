package net.belrivex;

/**
 * Decides whether an item of a list is shown.
 */
public interface ItemFilter {

	/**
	 * True keeps the item in the list. False leaves it out.
	 */
	public boolean accept(Object item);

}

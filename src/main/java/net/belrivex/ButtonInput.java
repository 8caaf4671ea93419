/*
 * Declares two boolean queries for a button: held state and click consumption.
 */
package net.belrivex;

public interface ButtonInput {

	public boolean isDown();

	public boolean consumeClick();

}

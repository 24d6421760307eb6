/*
 * Holds one fixed integer build identifier as a public constant.
 */
package ir.tapsell.sdk;

public final class BuildCode {

	public static final Integer buildCode = 400800199;
}

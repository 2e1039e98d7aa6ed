// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// An ActionScript value: a String, int, boolean or double.
package com.adobe.fre;

public class FREObject {
	private final Object _value;

	protected FREObject(Object value) {
		_value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	/**
	 * A wrong type throws ClassCastException here, not FRETypeMismatchException.
	 */
	public String getAsString() {
		return (String) _value;
	}

	public int getAsInt() {
		return ((Number) _value).intValue();
	}

	public boolean getAsBool() {
		return (Boolean) _value;
	}

	public double getAsDouble() {
		return ((Number) _value).doubleValue();
	}
}

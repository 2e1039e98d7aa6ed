// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREArray extends FREObject {
	private final FREObject[] _items;

	private FREArray(FREObject[] items) {
		super(null);
		_items = items;
	}

	public static FREArray newArray(FREObject[] items) {
		return new FREArray(items.clone());
	}

	public long getLength() {
		return _items.length;
	}

	public FREObject getObjectAt(long index) {
		return _items[(int) index];
	}
}

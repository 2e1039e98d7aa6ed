// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves.
// ActionScript BitmapData: a width, a height and ARGB pixels, row by row.
package com.adobe.fre;

public class FREBitmapData extends FREObject {
	private final int _width, _height;
	private final int[] _pixels;

	private FREBitmapData(int width, int height, int[] pixels) {
		super(null);
		_width = width;
		_height = height;
		_pixels = pixels;
	}

	public static FREBitmapData newBitmapData(int width, int height, int[] pixels) {
		return new FREBitmapData(width, height, pixels.clone());
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int[] getPixels() {
		return _pixels.clone();
	}
}

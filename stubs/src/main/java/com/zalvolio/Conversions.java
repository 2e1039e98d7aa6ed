// Stand-in for the maker's conversion helper (com.zalvolio.Conversions), which no registry serves.
// Turns ActionScript values into Java ones and back; a null goes through as null.
package com.zalvolio;

import android.graphics.Bitmap;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

public class Conversions {

	public static String AirToJava_String(FREObject value) {
		return value == null ? null : value.getAsString();
	}

	public static int AirToJava_Integer(FREObject value) {
		return value.getAsInt();
	}

	public static boolean AirToJava_Boolean(FREObject value) {
		return value.getAsBool();
	}

	public static double AirToJava_Double(FREObject value) {
		return value.getAsDouble();
	}

	public static ArrayList<String> AirToJava_Array_Type_String(FREObject value) {
		FREArray array = (FREArray) value;
		ArrayList<String> list = new ArrayList<>();
		for (long i = 0; i < array.getLength(); i++)
			list.add(AirToJava_String(array.getObjectAt(i)));
		return list;
	}

	public static FREObject JavaToAir_String(String value) {
		return value == null ? null : FREObject.newObject(value);
	}

	public static FREObject JavaToAir_Integer(int value) {
		return FREObject.newObject(value);
	}

	public static FREObject JavaToAir_Boolean(boolean value) {
		return FREObject.newObject(value);
	}

	public static FREObject JavaToAir_Bitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return FREBitmapData.newBitmapData(bitmap.getWidth(), bitmap.getHeight(), pixels);
	}
}

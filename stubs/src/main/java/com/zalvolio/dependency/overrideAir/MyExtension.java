// Stand-in for the maker's registration and trace dependency, which no registry serves.
// No other demo library is present, and no library is ever registered here: the demo notice stays.
package com.zalvolio.dependency.overrideAir;

public class MyExtension {

	public static boolean ZALVOLIO_DEBUGGER = false;

	public static void toTrace(String aneName, String className, String msg) {
		if (ZALVOLIO_DEBUGGER)
			System.out.println("[" + aneName + "] " + className + ": " + msg);
	}

	public static boolean hasAnyDemoAne() {
		return false;
	}

	public static boolean isAneRegistered(String aneName) {
		return false;
	}
}

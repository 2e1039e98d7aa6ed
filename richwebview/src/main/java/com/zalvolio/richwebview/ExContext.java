package com.zalvolio.richwebview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: AIR calls every command through its one function, "command".
 */
public class ExContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<>();
		// AIR looks functions up by this name, so renaming it breaks every call from AIR.
		functions.put("command", new AirCommand());
		return functions;
	}

	@Override
	public void dispose() {
	}
}

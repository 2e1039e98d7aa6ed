package com.zalvolio.richwebview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class that AIR loads. It keeps the one context it creates, so that every part of the
 * extension can send StatusEvents to AIR through toDispatch.
 */
public class MyExtension implements FREExtension {

	private static FREContext _context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Each call replaces the kept context, so events go only to the latest one.
		_context = new ExContext();
		return _context;
	}

	@Override
	public void dispose() {
		// After dispose, toDispatch drops every event.
		_context = null;
	}

	// Before a context exists there is nobody to hear the event, so it is dropped.
	public static void toDispatch(String code, String level) {
		if (_context != null)
			_context.dispatchStatusEventAsync(code, level);
	}
}

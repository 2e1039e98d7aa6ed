/*
 * A PrintDocumentAdapter that forwards onStart, onLayout, onWrite and onFinish unchanged to the
 * wrapped adapter. Layout and write results reach the print framework only through the callbacks
 * that the wrapped adapter calls.
 */
package com.zalvolio.richwebview;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

/**
 * Hands each step of a print job on to the WebView's own adapter, which prints the page.
 */
public class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {

	/**
	 * Must be non-null: every callback dereferences it without a check.
	 */
	private PrintDocumentAdapter _adapter;

	public PrintDocumentAdapterWrapper(PrintDocumentAdapter adapter) {
		super();
		_adapter = adapter;
	}

	@Override
	public void onStart() {
		_adapter.onStart();
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		// The callback and cancellation signal pass straight through, so the wrapped adapter alone
		// reports whether layout finished, failed or was cancelled.
		_adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
		_adapter.onWrite(pages, destination, cancellationSignal, callback);
	}

	@Override
	public void onFinish() {
		_adapter.onFinish();
	}
}

/*
 * Test screen whose buttons set up storage, create WebView instances and attach the first one on
 * screen. initNewInstance builds each WebView with a FrameLayout container and positioned layout
 * params, and stores them in three lists under one shared index. addView looks up all three by
 * that index and places the frame in the activity's content area with the WebView inside it.
 */
package com.zalvolio.richwebview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

	public static String TAG = "RichWebView";
	private Activity _activity;

	/**
	 * Parallel lists: index i in each holds instance i's layout params, WebView and container.
	 * They stay null until initAne runs.
	 */
	private ArrayList<FrameLayout.LayoutParams>	_layoutParamsList;
	private ArrayList<WebView>					_webviewList;
	private ArrayList<FrameLayout>				_framelayoutList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Sets the extension's debugger flag before any tracing happens.
		com.zalvolio.dependency.overrideAir.MyExtension.ZALVOLIO_DEBUGGER = true;

		Button btn1 = findViewById(R.id.btn1);
		btn1.setText("init ANE");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initAne();
			}
		});

		Button btn2 = findViewById(R.id.btn2);
		btn2.setText("init new Webview instance");
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click adds another 1000 by 1000 view, offset 0 from the left and 700 from
				// the top. The first click returns id 0 and the second returns 1.
				int id = initNewInstance(0, 700, 1000, 1000);
				toTrace("new instance id: "+id);
			}
		});

		Button btn3 = findViewById(R.id.btn3);
		btn3.setText("addView(0);");
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Always attaches instance 0, so btn2 must have been clicked at least once before
				// this.
				addView(0);
			}
		});

		Button btn4 = findViewById(R.id.btn4);
		btn4.setText("btn4");
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toTrace("btn4");
			}
		});

	}

	/**
	 * Indexes the list directly, so an id outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	private WebView find_wv(int id){
		return _webviewList.get(id);
	}

	private FrameLayout find_fl(int id){
		return _framelayoutList.get(id);
	}

	private FrameLayout.LayoutParams find_lp(int id){
		return _layoutParamsList.get(id);
	}

	private void toTrace(String value) {
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace(ExConst.ANE_NAME, getClass().getSimpleName(), value);
	}

	/**
	 * Replaces all three lists, so calling it again drops the earlier instances and ids restart
	 * from 0. _activity is the context later used to build the views.
	 */
	private void initAne() {
		_activity = this;

		_webviewList = new ArrayList<>();
		_framelayoutList = new ArrayList<>();
		_layoutParamsList = new ArrayList<>();
	}

	/**
	 * The returned id is the shared index into all three lists and is also set as the view id of
	 * both the WebView and its FrameLayout. Runs initAne first if it has not run yet.
	 */
	private int initNewInstance(int x, int y, int w, int h) {
		if (_webviewList == null)
			initAne();

		WebView web = new WebView(_activity);
		_webviewList.add(web);
		// After the add, size-1 is the new element's index. The third instance gets 2, and the
		// lists stay aligned because each call appends exactly once to each.
		int id = _webviewList.size() - 1;
		web.setId(id);

		FrameLayout fl = new FrameLayout(_activity);
		fl.setId(id);
		fl.setClickable(false);
		_framelayoutList.add(fl);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		// TOP|LEFT gravity makes the left and top margins act as x and y offsets from the content
		// area's corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.setMargins(x, y, 0, 0);
		_layoutParamsList.add(params);

		return id;
	}

	/**
	 * Throws IndexOutOfBoundsException if no instance with this id has been created yet, and does
	 * nothing if its frame is already added.
	 */
	private void addView(int id) {
		WebView web = find_wv(id);
		FrameLayout fl = find_fl(id);
		FrameLayout.LayoutParams params = find_lp(id);
		if (fl.getParent() != null)
			return;

		// The frame enters the content area with the stored params. The WebView is then added with
		// FrameLayout's default params, which make it fill the frame.
		_activity.addContentView(fl, params);
		fl.addView(web);
	}
}

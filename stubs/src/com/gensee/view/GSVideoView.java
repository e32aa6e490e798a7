// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** Video area; stays black, as no stream reaches it here. */
public class GSVideoView extends View {

	public GSVideoView(Context context) {
		this(context, null);
	}

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}
}

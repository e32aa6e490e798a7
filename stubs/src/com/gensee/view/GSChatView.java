// Stand-in for the Gensee live-webcast SDK, which can't be had here: only what the app calls.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSChatView extends View {

	public GSChatView(Context context) {
		super(context);
	}

	public GSChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

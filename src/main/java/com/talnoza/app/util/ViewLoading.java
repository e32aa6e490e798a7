/*
 * onInitView builds and returns the view that the data and listener callbacks then receive.
 */
package com.talnoza.app.util;

import android.os.Bundle;
import android.view.View;

public interface ViewLoading {

	View onInitView(Bundle savedInstanceState);
	
	void onInitData(View view);
	
	void onInitListener(View view);
	
}

/*
 * Shows the activity_test_view layout and does nothing more; its listener and data hooks are
 * empty.
 */
package com.talnoza.app.ui;

import android.os.Bundle;
import android.view.View;

import com.talnoza.app.R;

public class TestViewActivity extends BaseActivity {
    @Override
    public View onInitView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_test_view);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {

    }
}

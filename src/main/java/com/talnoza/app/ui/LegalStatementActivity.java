/*
 * Shows the legal statement page: onInitView sets the activity_legal_statement layout itself,
 * onInitData puts the page title in the header, and no listeners are set.
 */
package com.talnoza.app.ui;

import android.os.Bundle;
import android.view.View;

import com.talnoza.app.R;

public class LegalStatementActivity extends BaseActivity {

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_legal_statement);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText("法律声明");
    }
}

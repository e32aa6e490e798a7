/*
 * Shows the about page: it sets the header title and fills the version view with the app name, "
 * V" and the installed package's versionName.
 */
package com.talnoza.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnoza.app.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText("关于我们");
        // If the package lookup throws, the version view keeps its layout text.
        try {
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " V"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.talnoza.app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gensee.view.GSVideoView;
import com.talnoza.app.R;

/**
 * Class : com.talnoza.app.ui.holder.LectureRoomHolder
 */
public class LectureRoomHolder {

    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_profile;
    private TextView tv_name_short;
    private GSVideoView video_view;

    /**
     * Binds the lecture room views from an inflated layout. The view must be non-null. No
     * listeners are attached, and nothing is returned for chaining.
     */
    public void from(View view) {
        this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.tv_name = (TextView) view.findViewById(R.id.tv_name);
        this.tv_profile = (TextView) view.findViewById(R.id.tv_profile);
        this.tv_name_short = (TextView) view.findViewById(R.id.tv_profile);
        this.video_view = (GSVideoView) view.findViewById(R.id.video_view);

    }
}

/*
 * Holds the views of a lecture screen and fills them from a Lecture. from binds the text views and
 * a video view under a root view. setValue writes the subject and then the host's details. The
 * video view is only handed out through its getter.
 */
package com.talnoza.app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gensee.view.GSVideoView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Doctor;
import com.talnoza.app.bean.Lecture;

/**
 * Class : com.talnoza.app.ui.holder.LectureRoomHolder
 */
public class LectureRoomHolder {

    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_profile;
    private TextView tv_name_short;
    private GSVideoView video_view;

    public void from(View view) {
        this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.tv_name = (TextView) view.findViewById(R.id.tv_name);
        this.tv_profile = (TextView) view.findViewById(R.id.tv_profile);
        this.tv_name_short = (TextView) view.findViewById(R.id.tv_name_short);
        this.video_view = (GSVideoView) view.findViewById(R.id.video_view);

    }

    /**
     * The title is set first, so a null host still shows the subject while the other fields keep
     * their previous text. Null parts become empty. E.g. name "AB" with title "X" gives "AB X" and
     * the short name "A", and the profile is the introduction plus a newline and the hospital name
     * when one exists.
     */
    public void setValue(Lecture lecture) {
        tv_title.setText(lecture.getSubject());
        Doctor host = lecture.getHost();
        if (host == null) {
            return;
        }
        String name = host.getName() == null ? "" : host.getName();
        tv_name.setText(name + (host.getTitle() == null ? "" : " " + host.getTitle()));
        tv_name_short.setText(name.length() > 0 ? name.substring(0, 1) : "");
        tv_profile.setText((host.getIntroduce() == null ? "" : host.getIntroduce())
                + (host.getHospital() == null || host.getHospital().getName() == null ? "" : "\n" + host.getHospital().getName()));
    }

    public GSVideoView getVideo_view() {
        return video_view;
    }
}

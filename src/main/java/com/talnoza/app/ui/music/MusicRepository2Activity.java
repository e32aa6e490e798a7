/*
 * Hosts a network page and a local music repository page in a ViewPager, with tab headers and a
 * bottom player bar that drives the shared MusicService2 singleton. The bar's buttons call the
 * service's static play, pause, next and prev methods and its loop setter. The service reports
 * back through the Handler built in onInitData; this activity registers that handler in onResume
 * and unregisters it in onPause and onStop. Status messages update the time and track name and are
 * forwarded to both fragments as REFRESH_LIST. Tabs and pages stay in step: tab clicks move the
 * pager, and page changes recolour the tabs.
 */
package com.talnoza.app.ui.music;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.ui.music.fragment.LocalMusicRepositoryViewPager2;
import com.talnoza.app.ui.music.fragment.NetworkMusicRepositoryViewPager2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class MusicRepository2Activity extends BaseActivity {

    /**
     * Index 0 is the network page and 1 the local page; tab clicks, setTabActive and the status
     * forwarding all rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private ViewPager vp_view_pager = null;
    /**
     * Page shown first, updated by tab clicks; swiping does not change it.
     */
    private Integer currentPage = 0;
    private FragmentPagerAdapter adapter = null;
    private Holder holder = new Holder();
    /**
     * Message code sent to both fragments' handlers on every player status refresh.
     */
    public static final int REFRESH_LIST = 100;

    /**
     * Looks up and wires the tab and player bar views; from must run before any handler message
     * touches these fields.
     */
    class Holder {
        LinearLayout ll_network_repository_bg, ll_local_repository_bg;
        TextView tv_network_repository, tv_local_repository;

        TextView tv_music_time, bottom_music_name;
        ImageView bottom_btn_play, bottom_btn_next, bottom_btn_prev;
        ImageView iv_btn_circulate;

        void from(Activity context, View.OnClickListener listener) {
            ll_network_repository_bg = (LinearLayout) context.findViewById(R.id.ll_network_repository_bg);
            ll_local_repository_bg = (LinearLayout) context.findViewById(R.id.ll_local_repository_bg);

            tv_network_repository = (TextView) context.findViewById(R.id.tv_network_repository);
            tv_local_repository = (TextView) context.findViewById(R.id.tv_local_repository);

            ll_network_repository_bg.setOnClickListener(listener);
            ll_local_repository_bg.setOnClickListener(listener);

            tv_local_repository.setOnClickListener(listener);
            tv_network_repository.setOnClickListener(listener);

            tv_music_time = (TextView) context.findViewById(R.id.tv_music_time);
            bottom_music_name = (TextView) context.findViewById(R.id.bottom_music_name);

            bottom_btn_play = (ImageView) context.findViewById(R.id.bottom_btn_play);
            // The service is a singleton that outlives this screen, so the play button starts with
            // the icon matching whatever is already playing.
            if (MusicService2.isPlaying()) {
                bottom_btn_play.setImageResource(R.drawable.btn_music_pause_red);
            } else {
                bottom_btn_play.setImageResource(R.drawable.icon_play_red);
            }
            bottom_btn_play.setOnClickListener(musicFunc);

            iv_btn_circulate = (ImageView) context.findViewById(R.id.iv_btn_circulate);
            iv_btn_circulate.setOnClickListener(musicFunc);

            bottom_btn_next = (ImageView) context.findViewById(R.id.bottom_btn_next);
            bottom_btn_next.setOnClickListener(musicFunc);

            bottom_btn_prev = (ImageView) context.findViewById(R.id.bottom_btn_prev);
            bottom_btn_prev.setOnClickListener(musicFunc);
        }

        /**
         * Resets both tabs to inactive, then highlights one: 0 highlights network and any other
         * index highlights local. So selecting page 1 turns the local tab pink and greys the
         * network tab.
         */
        void setTabActive(int index) {
            int c_active = Color.parseColor("#F38294");
            int c_inactive = Color.parseColor("#D7D7D5");
            ll_network_repository_bg.setBackgroundColor(c_inactive);
            tv_network_repository.setTextColor(getResources().getColor(R.color.text_grey));
            ll_local_repository_bg.setBackgroundColor(c_inactive);
            tv_local_repository.setTextColor(getResources().getColor(R.color.text_grey));
            if (index == 0) {
                ll_network_repository_bg.setBackgroundColor(c_active);
                tv_network_repository.setTextColor(getResources().getColor(R.color.text_default));
            } else {
                ll_local_repository_bg.setBackgroundColor(c_active);
                tv_local_repository.setTextColor(getResources().getColor(R.color.text_default));
            }
        }
    }

    @Override
    public void onInitData(View view){
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity handle message:" + msg.what + " " + msg.obj);
                switch (msg.what) {
                    case MusicService2.MUSIC_STARTED:
                        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity handle message: MUSIC_STARTED");
                        // Hides the loading view shown when MUSIC_PREPARING arrived.
                        dismissLoading();
                        holder.bottom_btn_play.setImageResource(R.drawable.btn_music_pause_red);
                        break;
                    case MusicService2.PLAYER_STATUS_REFRESH:
                        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity handle message: PLAYER_STATUS_REFRESH");
                        // The service sends a two-element array: element 0 is elapsed/total time
                        // such as 01:05/03:20, and element 1 is the track name. After the bar is
                        // updated, both fragments get REFRESH_LIST, which needs each fragment to
                        // implement ActivityContext.
                        String[] statusInfo = (String[]) msg.obj;
                        holder.tv_music_time.setText(statusInfo[0]);
                        holder.bottom_music_name.setText(statusInfo[1]);

                        ((ActivityContext) fragments.get(0)).getHandler().obtainMessage(REFRESH_LIST).sendToTarget();
                        ((ActivityContext) fragments.get(1)).getHandler().obtainMessage(REFRESH_LIST).sendToTarget();
                        break;
                    case MusicService2.MUSIC_PAUSED:
                        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity handle message: MUSIC_PAUSED");
                        holder.bottom_btn_play.setImageResource(R.drawable.icon_play_red);
                        break;
                    // Shows loading while the service prepares asynchronously; MUSIC_STARTED
                    // dismisses it.
                    case MusicService2.MUSIC_PREPARING:
                        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity handle message: MUSIC_PREPARING");
                        showLoading();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_repository);

        headerHolder = new HeaderHolder();
        headerHolder.from(this, this);
        headerHolder.getTv_title().setText(getString(R.string.header_title_music));

        vp_view_pager = (ViewPager) findViewById(R.id.vp_view_pager);
        final NetworkMusicRepositoryViewPager2 networkViewPager = new NetworkMusicRepositoryViewPager2();

        fragments.add(networkViewPager);
        fragments.add(new LocalMusicRepositoryViewPager2());
        // The pager fetches pages by position from the fixed list, so both fragments are created
        // once and always returned as the same instances.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // Only selection matters: a swipe or a setCurrentItem call that lands on a page recolours
        // the tabs to match.
        vp_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                holder.setTabActive(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        vp_view_pager.setAdapter(adapter);
        vp_view_pager.setCurrentItem(currentPage);
        return null;
    }

    @Override
    public void onInitListener(View view) {
        // A tab text click stores the chosen page and moves the pager, which in turn recolours the
        // tabs through the page change listener.
        holder.from(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_network_repository:
                        currentPage = 0;
                        vp_view_pager.setCurrentItem(currentPage);
                        break;
                    case R.id.tv_local_repository:
                        currentPage = 1;
                        vp_view_pager.setCurrentItem(currentPage);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Registers this screen's handler so the service's messages come here. The handler must
        // already exist from onInitData, since its toString is called.
        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity onResume set MusicService handler:" + handler.toString());
        MusicService2.getInstance().setHandler(handler);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity onPause set MusicService handler null");
        // The service drops its handler only if it is still this one, so a handler another screen
        // has since registered is left in place. The repeat call in onStop is therefore harmless.
        MusicService2.getInstance().clearHandler(handler);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(MusicService2.class.getSimpleName(), "MusicRepository2Activity onStop set MusicService handler null");
        MusicService2.getInstance().clearHandler(handler);
        super.onStop();
    }

    /**
     * Player bar actions; each goes through the service's static methods, which act on its
     * singleton instance.
     */
    private View.OnClickListener musicFunc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bottom_btn_prev:
                    MusicService2.prev();
                    break;
                case R.id.bottom_btn_play:
                    // The toggle follows the player's live state, not the icon. The icon changes
                    // only when the service later sends MUSIC_STARTED or MUSIC_PAUSED.
                    if (MusicService2.isPlaying()) {
                        MusicService2.pause();
                    } else {
                        MusicService2.play();
                    }
                    break;
                case R.id.bottom_btn_next:
                    MusicService2.next();
                    break;
                case R.id.iv_btn_circulate:
                    // Flips the flag that makes the service move on to the next track when one
                    // finishes.
                    if (MusicService2.getInstance().isLoop()) {
                        MusicService2.getInstance().setLoop(false);
                    } else {
                        MusicService2.getInstance().setLoop(true);
                    }
                    break;
            }
        }
    };

}

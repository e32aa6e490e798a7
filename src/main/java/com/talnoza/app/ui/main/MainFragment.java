/*
 * Runs the app's home screen, built from three parts: an ad carousel that flips every five
 * seconds, a five-page function pager, and a list of main-page lectures. Almost everything runs
 * through the handler created in onInitView. Timer ticks, the success codes named after the
 * NetClient queries, and swipe requests from the music page each arrive there as a message code.
 * Music service messages go through a second handler, musicHandler, which passes them on to the
 * music page. That handler is registered with the service in onResume and cleared in onPause and
 * onStop. onResume also clears the lecture list and re-queries it, so each resume rebuilds the
 * cards.
 */
package com.talnoza.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.bean.Ad;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.afairs.LectureIndexFragment;
import com.talnoza.app.ui.doctor.DoctorsActivity;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.ui.music.MusicService2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.UpdateManager;
import com.talnoza.app.util.listener.CirclePageChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public so that MusicViewPager's arrow buttons can post these codes to this fragment's
     * handler.
     */
    public static final int SWIPE_LEFT = 501;
    public static final int SWIPE_RIGHT = 500;

    private ViewPager vp_view_pager;

    /**
     * Order matters: the handler casts indices 1 and 4 to GameViewPager, and the music forwarder
     * casts index 2 to MusicViewPager.
     */
    private List<Fragment> fragments = new ArrayList<>(5);

    private ViewPager vp_ad;

	/**
	 * Set when a started lecture is tapped, then read and nulled when the subscription-check
	 * success arrives.
	 */
	private Lecture focusLecture;
	/**
	 * 全部即将开播的课程
	 */
	private List<Lecture> lectures = new ArrayList<Lecture>();
	private LinearLayout ll_started_lecture_wraper;

	private Handler musicHandler;

	/**
	 * 广告轮换
	 */
	private List<ImageView> adviews = new ArrayList<>();
	/**
	 * The index the next flip will show. It starts at 1 because, with more than one ad, index 0
	 * holds a copy of the last ad.
	 */
	private int ad_page = 1;
	/**
	 * The highest page index the flip reaches. It stays at 3 until ads load and no padding
	 * happens.
	 */
	private int ad_page_size = 3;
	private final int AUTO_FLIP_AD = 100;

	private TextView tv_btn_more_experts;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        vp_ad = (ViewPager) view.findViewById(R.id.vp_ad);

	    tv_btn_more_experts = (TextView) view.findViewById(R.id.tv_btn_more_experts);
	    tv_btn_more_experts.setOnClickListener(this);

        // The handler field is not declared here, so it comes from BaseFragment. Timer ticks,
        // network results and swipe requests are all handled on it.
        handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                case AUTO_FLIP_AD:
	                // Shows ad_page, then advances it. With three ads the list has five views and
	                // ad_page_size is 4, so the flips go 1, 2, 3, 4; after showing 4, ad_page
	                // becomes 5, which is more than 4, and 5 % 4 gives 1 again.
	                vp_ad.setCurrentItem(ad_page++, true);
                    if (ad_page > ad_page_size) {
                    	// Modulo is taken against ad_page_size, the last page (the first ad's
                    	// copy), which message 318 sets from the ad count.
                    	ad_page = ad_page % ad_page_size;
                    }
                    break;
                case USER_LECTURE_SUBSCRIBE_SUCCESS:
                    Toast.makeText(getActivity(), getString(R.string.text_user_subscribe_success),
                            Toast.LENGTH_LONG).show();
                    break;
                case CHECK_USER_LECTURE_SUBSCRIPTION_SUCCESS:
	                Intent intent = new Intent(getActivity(), LectureActivity.class);
	                // The lecture travels to LectureActivity as JSON under the "DATA" extra.
	                intent.putExtra("DATA", AppUtils.toJson(focusLecture));
	                startActivity(intent);

	                focusLecture = null;
		            break;
                case LOAD_APP_ADS_SUCCESS:{
                    List<Ad> adl = appContext.getAppAdMap().get("MAIN_PAGE");
                    // With no main-page ads, the handler returns before the adapter is set and
                    // before the pager is made visible.
                    if (adl == null || adl.size() == 0) {
                        return false;
                    }
                    for (Ad ad : adl) {
                        ImageView iv = new ImageView(getActivity());
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        AppUtils.loadImage(imageLoader, iv, ad.getImage());
                        adviews.add(iv);
                    }
                    // Padding for circular paging: ads A, B and C become [C, A, B, C, A], so the
                    // real ads sit at 1..3 and ad_page_size becomes 4.
                    if (adviews.size() > 1) {
                        ImageView iv = new ImageView(getActivity());
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        AppUtils.loadImage(imageLoader, iv, adl.get(0).getImage());
                        adviews.add(iv);

                        iv = new ImageView(getActivity());
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        AppUtils.loadImage(imageLoader, iv, adl.get(adl.size()-1).getImage());
                        adviews.add(0, iv);
                        ad_page_size = adviews.size() - 1;
                    }
                    // The same listener class drives the function pager, given the pager and the
                    // padded list.
                    vp_ad.setOnPageChangeListener(new CirclePageChangeListener<>(vp_ad, adviews));
                    vp_ad.setAdapter(new PagerAdapter() {
	                        @Override
	                        public void destroyItem(ViewGroup container, int position, Object object) {
		                        ((ViewPager) container).removeView(adviews.get(position));
	                        }

	                        @Override
	                        public Object instantiateItem(ViewGroup container, int position) {
		                        ((ViewPager) container).addView(adviews.get(position));
		                        return adviews.get(position);
	                        }

	                        @Override
	                        public int getCount() {
		                        return adviews.size();
	                        }

	                        @Override
	                        public boolean isViewFromObject(View view, Object object) {
		                        // instantiateItem returns the view itself as the key, so an
		                        // identity check is enough.
		                        return view == object;
	                        }
                        });
                    // A single ad gets no copies, so paging starts at index 0 instead of 1.
                    if (adviews.size() <= 1) {
                        ad_page = 0;
                    }
                    vp_ad.setCurrentItem(ad_page);
                    vp_ad.setVisibility(View.VISIBLE);
                    break;}

                case QUERY_MAIN_PAGE_LECTURE_SUCCESS:{
                    List<Lecture> list = (List<Lecture>) msg.obj;
                    // Appends to the list, which onResume clears just before querying, so each
                    // resume shows one set of cards.
                    lectures.addAll(list);
                    loadLectures();
                    break;}

                case QUERY_APP_VERSION_SUCCESS:{
	                UpdateManager um = new UpdateManager(MainFragment.this
			                .getActivity(), (UpdateManager.UpdateInfo) msg.obj);
	                um.checkUpdateInfo();
	                break;}

                case QUERY_BABY_SUCCESS:
	                ((GameViewPager) fragments.get(1)).updateView();
	                ((GameViewPager) fragments.get(4)).updateView();
                    Log.d(TAG, "QUERY_BABY_SUCCESS UPDATE BABY STATUS!!");
                    break;

	            case SWIPE_RIGHT:{
		            // Works from the listener's tracked page index, which onInitView syncs to 1,
		            // rather than from the pager's current item.
		            int t = circlePageChangeListener.getPageIndex()+1;
		            vp_view_pager.setCurrentItem(t);
		            Log.d(TAG, "SWIPE_RIGHT:" + t);
		            break;}

	            case SWIPE_LEFT:{
		            int t = circlePageChangeListener.getPageIndex()-1;
		            vp_view_pager.setCurrentItem(t);
		            Log.d(TAG, "SWIPE_LEFT:" + t);
		            break;}

                default:
                    break;
                }
                return true;
            }
        });

        appContext.loadUserAlarms(this);
        NetClient.queryAppVersionInfo(this);
        // Pages 3 and 4 repeat the types of pages 0 and 1, which fills the five slots
        // CirclePageChangeListener pages through.
        fragments.add(MiaoShaViewPager.getInstance(handler));
        fragments.add(GameViewPager.getInstance(handler));
        fragments.add(MusicViewPager.getInstance(handler));
        fragments.add(MiaoShaViewPager.getInstance(handler));
        fragments.add(GameViewPager.getInstance(handler));

	    // forwards music service messages to the music page
	    musicHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			    Message m = ((MusicViewPager) fragments.get(2)).getMusicHandler().obtainMessage(msg.what);
			    m.obj = msg.obj;
			    m.sendToTarget();
		    }
	    };

        vp_view_pager = (ViewPager) view.findViewById(R.id.vp_view_pager1);
        circlePageChangeListener = new CirclePageChangeListener<>(vp_view_pager, fragments);
        // getItem hands back the stored instances, so the handlers given at getInstance stay
        // attached to the pages shown.
        vp_view_pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
        // The pager and the listener both start at index 1, so the SWIPE arithmetic begins in
        // step.
        vp_view_pager.setCurrentItem(1);
        circlePageChangeListener.setPageIndex(1);
        vp_view_pager.setOnPageChangeListener(circlePageChangeListener);

		ll_started_lecture_wraper = (LinearLayout) view.findViewById(R.id.ll_started_lecture_wraper);
        NetClient.queryBaby(this);
        return view;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(getString(R.string.header_title_app_name));
        headerHolder.getLl_btn_back().setVisibility(View.GONE);

        NetClient.loadAppAds(this);
        // The first run is immediate, then one every 5000 ms. The task runs on the timer's thread,
        // so it only posts AUTO_FLIP_AD and leaves the pager to be touched on the handler's
        // thread.
        appContext.getTimer().scheduleAtFixedRate(newAdChangeTask(), 0, 5000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
	        case R.id.tv_btn_more_experts:
		        startActivity(new Intent(getActivity(), DoctorsActivity.class));
		        break;
        default:
            break;
        }
        // The base class sees every click, including the expert button handled above.
        super.onClick(view);
    }

    /**
     * The one stored flip task, replaced by newAdChangeTask and cancelled in onDestroyView.
     */
    private TimerTask adChangeTask = null;
    private CirclePageChangeListener<List<Fragment>> circlePageChangeListener = null;
    /**
     * Cancels the previously stored task and stores the new one, so one flip task runs; onDestroyView
     * cancels it.
     */
    public TimerTask newAdChangeTask() {
        if (adChangeTask != null) {
            adChangeTask.cancel();
        }
        adChangeTask = new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(AUTO_FLIP_AD).sendToTarget();
            }
        };
        return adChangeTask;
    }

    @Override
    public void onResume() {
	    Log.d(MusicService2.class.getSimpleName(), "onResume set MusicService2 handler:" + musicHandler.toString());
	    Log.d(TAG, "MusicService2 onResume setHandler(musicHandler)----------------");

	    // Music service messages reach the page only between this call and the clearHandler calls
	    // in onPause and onStop.
	    MusicService2.getInstance().setHandler(musicHandler);
	    // Clears the list and the cards before re-querying, so the lecture-query success does not
	    // add a second copy.
	    lectures.clear();
		ll_started_lecture_wraper.removeAllViews();

	    NetClient.queryMainPageLectures(this);
        // Posted locally, without a network call, to refresh the game pages on each resume.
        handler.obtainMessage(QUERY_BABY_SUCCESS).sendToTarget();
        super.onResume();
    }

	@Override
	public void onPause() {
			Log.d(MusicService2.class.getSimpleName(), "onPause set MusicService2 handler: null");
            MusicService2.getInstance().clearHandler(musicHandler);
		super.onPause();
	}

    @Override
    public void onStop() {
        Log.d(MusicService2.class.getSimpleName(), "onResume set MusicService2 handler: null");
        MusicService2.getInstance().clearHandler(musicHandler);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The ad flips started with the view in onInitData end with it.
        if (adChangeTask != null) {
            adChangeTask.cancel();
        }
        super.onDestroyView();
    }

    private void loadLectures(){
        for (final Lecture l : lectures) {
            final LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.li_lecture, null);
            // Reuses LectureIndexFragment's card holder with this fragment's image loader and tag.
            // The click listener below is passed to it.
            LectureIndexFragment.LectureItemHolder holder = new LectureIndexFragment.LectureItemHolder(imageLoader, null, TAG);
            holder.from(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests only see a toast. A started lecture stores focusLecture and checks
                    // the subscription; the reply, message 304, opens it and clears the field.
                    if (appContext.getAppUser().isGuest()) {
                        AppUtils.toast(getString(R.string.text_guest_not_allowed));
                    } else {
                        // Reads the lecture from the clicked view's tag rather than from the loop
                        // variable.
                        Lecture l = (Lecture) v.getTag();
                        if (l.isStarted()) {
                            focusLecture = l;
                            NetClient.checkUserSubscription(MainFragment.this, l.getId());
                        } else {
                            // A lecture that has not started reacts only to the subscribe button.
                            // Other taps on its card do nothing.
                            if (v.getId() == R.id.btn_subscribe) {
                                Log.d(TAG, "USER SUBCRIBE_BUTTON CLICKED!");
                                NetClient.userLectureSubscribe(MainFragment.this, l.getId());
                            }
                        }
                    }
                }
            });
            holder.setValue(l);
            // The button reads "started" for live lectures and "subscribe" otherwise.
            if (l.isStarted()) {
                holder.btn_subscribe.setText(getString(R.string.text_started));
            } else {
                holder.btn_subscribe.setText(getString(R.string.btn_text_subscribe));
            }
            ll_started_lecture_wraper.addView(view);
        }
    }

}

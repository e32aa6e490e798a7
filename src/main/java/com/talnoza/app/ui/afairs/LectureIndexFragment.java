/*
 * Builds a lecture index screen: a swipeable row of shortcut cards sits as the header of a
 * pull-to-refresh list of lectures, and the list ends with one extra row that opens the doctor
 * list. onInitView builds the views, and onInitData fills the cards, the message handler and both
 * adapters, so onInitData must run before onResume or any pull touches the adapter. Every onResume
 * and every pull, in either direction, clears dataList and requests the main-page lectures again;
 * the success message appends the result and redraws. Taps on a lecture row all go through one
 * shared listener that either checks the subscription of a started lecture, remembering it in
 * focusLecture until the reply opens it, or subscribes to a lecture not yet started.
 */
package com.talnoza.app.ui.afairs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.afairs.preparing.AskView;
import com.talnoza.app.ui.afairs.preparing.AskViewPager2;
import com.talnoza.app.ui.doctor.DoctorsActivity;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.ui.knowledge.KnowledgeActivity;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.listener.CirclePageChangeListener;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LectureIndexFragment extends BaseFragment implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * Shortcut cards for the header pager; filled in onInitData and read by the pager adapter and
	 * the page change listener.
	 */
	private List<AskView> views = new ArrayList<AskView>();
	private AskViewPager2 vp_view_pager;
	private PagerAdapter vp_adapter = null;
	private CirclePageChangeListener circlePageChangeListener;


	/**
	 * Lectures shown in the list; the adapter adds one row past its end for the more-experts
	 * button, so row positions run from 0 to dataList.size().
	 */
	private List<Lecture> dataList = new ArrayList<Lecture>();
	private BaseAdapter adapter = null;
	private PullToRefreshListView lv_list_view = null;
	private TextView tv_btn_more;//查看更多专家按钮

	/**
	 * Caches the child views of one li_lecture row so a recycled row is refilled without new
	 * lookups; it is stored as the row view's tag.
	 */
	public static class LectureItemHolder
	{
		public CircleImageView civ_img;
		public TextView tv_name;
		public TextView tv_host;
		public Button btn_subscribe;
		public TextView tv_date_time;
		public TextView tv_count;
		public TextView tv_description;

		public ImageLoader imageLoader;
		public BaseAdapter adapter;
		public String TAG;

		public LectureItemHolder(ImageLoader imageLoader, BaseAdapter adapter, String TAG)
		{
			this.imageLoader = imageLoader;
			this.adapter = adapter;
			// A null TAG falls back to the simple class name, LectureItemHolder.
			this.TAG = TAG == null ? this.getClass().getSimpleName() : TAG;
		}

		/**
		 * Must run once per inflated row before setValue. Only the image, the host text, the
		 * description and the subscribe button get the listener; the date, count and name views do
		 * not react to taps.
		 */
		public void from(View view, View.OnClickListener clickListener)
		{
			civ_img = (CircleImageView) view.findViewById(R.id.civ_img);
			civ_img.setOnClickListener(clickListener);
			tv_host = (TextView) view.findViewById(R.id.tv_host);
			tv_host.setOnClickListener(clickListener);
			tv_description = (TextView) view.findViewById(R.id.tv_description);
			tv_description.setOnClickListener(clickListener);
			tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			btn_subscribe = (Button) view.findViewById(R.id.btn_subscribe);
			btn_subscribe.setOnClickListener(clickListener);
		}

		/**
		 * Each clickable view gets the lecture as its tag, which is how the shared click listener
		 * knows which lecture was tapped.
		 */
		public void setValue(Lecture data)
		{
			tv_date_time.setText("讲座时间:" + AppUtils.sdf_default_lecture.format(data.getStartDate()));
			civ_img.setTag(data);
			tv_host.setTag(data);
			btn_subscribe.setTag(data);
			// Without a host image the default avatar is set explicitly, so a recycled row does
			// not keep the previous lecture's picture.
			if (data.getHost() != null && data.getHost().getImage() != null)
			{
				AppUtils.loadImage(imageLoader, civ_img, data.getHost().getImage().getPath());
			}
			else
			{
				civ_img.setImageResource(R.drawable.img_user_default);
			}

			tv_name.setText("" + data.getHost().getName());
			tv_host.setText("" + data.getSubject());
			tv_host.setTag(data);
			// Shows joined over capacity, e.g. joinCount 3 and count 20 give 报名人数:3/20.
			tv_count.setText("报名人数:" + data.getJoinCount() + "/" + data.getCount());
			String title = data.getHost().getTitle();
			if (title == null)
			{
				title = "";
			}
			String name = data.getHost().getName();
			if (name == null)
			{
				name = "";
			}
			String introduce = data.getHost().getIntroduce();
			if (introduce == null)
			{
				introduce = "";
			}
			String hospitalName = "";
			if (data.getHost() != null && data.getHost().getHospital() != null && data.getHost().getHospital().getName() != null)
			{
				hospitalName = data.getHost().getHospital().getName();
			}
			// Missing parts become empty strings but keep their separators: name A, no title,
			// introduce B and no hospital give "A  B ".
			tv_description.setText(name + " " + title + " " + introduce + " " + hospitalName);
			tv_description.setTag(data);
		}
	}

	/**
	 * Builds the view tree only; the list adapter and the pager content are attached later in
	 * onInitData.
	 */
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_lecture_index, null);
		// Only user status 1 gets the title bar, inserted at index 0 so it sits above the list;
		// the cast requires the layout root to be a LinearLayout.
		if (appContext.getUserStatus() == 1)
		{
			LinearLayout.LayoutParams lp;
			View hv = inflater.inflate(R.layout.header_default, null);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.header_default_height));
			hv.setLayoutParams(lp);
			headerHolder = new HeaderHolder().from(hv, this);
			headerHolder.getTv_title().setText(getString(R.string.header_title_fetus_ask_answer));
			((LinearLayout) view).addView(hv, 0);
		}
		lv_list_view = (PullToRefreshListView) view.findViewById(R.id.lv_list_view_lectures);
		// BOTH lets the list be pulled from the top and from the bottom; the three labels are set
		// on the bottom loading layout only, so a pull-up reads as loading.
		lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		// No divider and a transparent selector, so rows draw no separator line or press highlight
		// of their own.
		lv_list_view.getRefreshableView().setDivider(null);
		lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);
		lv_list_view.setOnRefreshListener(this);

		vp_view_pager = new AskViewPager2(getActivity());
		// AbsListView layout params because the pager is added as a list header view in
		// onInitData; its height is dp1 * 180.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (dp1 * 180));
		vp_view_pager.setLayoutParams(lp);
		// The card list is still empty here; onInitData fills it.
		vp_view_pager.setViews(views);//设置view
		return view;
	}

	@Override
	public void onInitData(View view)
	{
		AskView askView = null;

		// a view made again refills the list instead of adding five more cards
		views.clear();
		// Five cards are built; the fourth and fifth repeat the first and second with the same
		// targets.
		askView = new AskView(getActivity());
		askView.setTitle("知识库");
		askView.setDesc("知识库查阅");
		askView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getActivity(), KnowledgeActivity.class));
			}
		});
		views.add(askView);

		askView = new AskView(getActivity());
		askView.setTitle("问达人");
		askView.setDesc("育儿达人帮你忙\n进入论坛板块");
		askView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Requires the host activity to implement View.OnClickListener; the card forwards
				// the tab_btn_note view to it as if that tab had been tapped.
				View.OnClickListener listener = (View.OnClickListener) getActivity();
				listener.onClick(getActivity().findViewById(R.id.tab_btn_note));
			}
		});
		views.add(askView);

		askView = new AskView(getActivity());
		askView.setTitle("问医生");
		askView.setDesc("专业医生来解答\n进入私人问答页面");
		askView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This card opens nothing and only shows the not-opened message.
				Toast.makeText(getActivity(), getString(R.string.text_not_opened), Toast.LENGTH_LONG).show();
			}
		});
		views.add(askView);
		askView = new AskView(getActivity());
		askView.setTitle("知识库");
		askView.setDesc("知识库查阅");
		askView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
				startActivity(intent);
			}
		});
		views.add(askView);

		askView = new AskView(getActivity());
		askView.setTitle("问达人");
		askView.setDesc("育儿达人帮你忙\n进入论坛板块");
		askView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View.OnClickListener listener = (View.OnClickListener) getActivity();
				listener.onClick(getActivity().findViewById(R.id.tab_btn_note));
			}
		});
		views.add(askView);

		// The handler handed out through getHandler.
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler()
		{

			@Override
			public boolean before(Message msg)
			{
				// Stops the pull-to-refresh indicator for each message this callback sees,
				// including codes the switch below ignores.
				lv_list_view.onRefreshComplete();
				return true;

			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean handle(Message msg)
			{
				switch (msg.what)
				{
				case CHECK_USER_LECTURE_SUBSCRIPTION_SUCCESS:
					Intent intent = new Intent(getActivity(), LectureActivity.class);
					// Case 304 follows the subscription check started from a lecture click. It
					// relies on focusLecture still being set at this point, then clears it.
					intent.putExtra("DATA", AppUtils.toJson(focusLecture));
					startActivity(intent);
					focusLecture = null;
					break;
				// Only a confirmation toast; the list is not reloaded here.
				case USER_LECTURE_SUBSCRIBE_SUCCESS:
					Toast.makeText(getActivity(), getString(R.string.text_user_subscribe_success), Toast.LENGTH_LONG).show();
					break;
				case QUERY_MAIN_PAGE_LECTURE_SUCCESS:
					// Appends rather than replaces; the clear happens when each request is sent,
					// in onResume and the pull callbacks.
					dataList.addAll((List<Lecture>) msg.obj);

					adapter.notifyDataSetChanged();
					break;
				}
				return true;
			}
		});

		adapter = new BaseAdapter()
		{
			// One listener shared by every row. Guests only get a toast. A started lecture, tapped
			// on any clickable view, triggers the subscription check; a lecture not yet started
			// reacts only to its subscribe button.
			private View.OnClickListener lectureClick = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (appContext.getAppUser().isGuest())
					{
						Toast.makeText(getActivity(), getString(R.string.text_guest_not_allowed), Toast.LENGTH_LONG).show();
					}
					else
					{
						Lecture l = (Lecture) v.getTag();
						if (l.isStarted())
						{
							// Kept until the subscription reply arrives, where it is serialised
							// into the LectureActivity intent.
							focusLecture = l;
							NetClient.checkUserSubscription(LectureIndexFragment.this, l.getId());
						}
						else if (v.getId() == R.id.btn_subscribe)
						{
							Log.d(TAG, "USER SUBCRIBE_BUTTON CLICKED!");
							NetClient.userLectureSubscribe(LectureIndexFragment.this, l.getId());
						}
					}
				}
			};

			@Override
			public int getCount()
			{
				// One extra row for the more-experts button at position dataList.size(); with 4
				// lectures that is position 4.
				return dataList.size() + 1;
			}

			@Override
			public Object getItem(int position)
			{
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (position == dataList.size())
				{
					// The button is created once and the same view is returned every time the last
					// row is drawn.
					if (tv_btn_more == null)
					{
						tv_btn_more = new TextView(getActivity());
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
						tv_btn_more.setLayoutParams(lp);
						tv_btn_more.setId(R.id.tv_btn_more_experts);
						tv_btn_more.setText("更多专家...");
						tv_btn_more.setTextColor(Color.parseColor("#DF4A72"));
						tv_btn_more.setBackgroundColor(Color.WHITE);
						tv_btn_more.setPadding(dp1 * 4, dp1 * 4, dp1 * 4, dp1 * 4);
						tv_btn_more.setGravity(Gravity.CENTER);
						tv_btn_more.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startActivity(new Intent(getActivity(), DoctorsActivity.class));
							}
						});
					}
					convertView = tv_btn_more;
				}
				else
				{
					Lecture lecture = dataList.get(position);
					LectureItemHolder holder = null;
					// The recycled view may be the more-experts button, which has no holder tag; a
					// null holder then forces a fresh li_lecture row.
					if (convertView != null)
						holder = (LectureItemHolder) convertView.getTag();
					if (convertView == null || holder == null)
					{
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_lecture, null);
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
						convertView.setLayoutParams(lp);
						holder = new LectureItemHolder(imageLoader, adapter, TAG);
						holder.from(convertView, lectureClick);
						convertView.setTag(holder);
					}
					holder.setValue(lecture);
					// The button label follows isStarted, matching how lectureClick routes a tap
					// on it.
					if (lecture.isStarted())
					{
						holder.btn_subscribe.setText(getString(R.string.text_started));
					}
					else
					{
						holder.btn_subscribe.setText(getString(R.string.btn_text_subscribe));
					}
				}
				return convertView;
			}
		};

		// Each card is a single view instance, added to the pager when instantiated and removed
		// when destroyed; the card itself is the page key, hence the identity check in
		// isViewFromObject.
		vp_adapter = new PagerAdapter()
		{

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public int getCount()
			{
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};

		vp_view_pager.setAdapter(vp_adapter);
		circlePageChangeListener = new CirclePageChangeListener<List<AskView>>(vp_view_pager, views);
		vp_view_pager.setOnPageChangeListener(circlePageChangeListener);
		// Opens on index 1, the second card.
		vp_view_pager.setCurrentItem(1);
		// On older Android versions addHeaderView throws if called after setAdapter, so the header
		// is added first.
		lv_list_view.getRefreshableView().addHeaderView(vp_view_pager);
		lv_list_view.setAdapter(adapter);
	}

	@Override
	public void onInitListener(View view)
	{
	}

	/**
	 * Pulling down reloads the whole list from scratch.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		dataList.clear();
		adapter.notifyDataSetChanged();
		NetClient.queryMainPageLectures(LectureIndexFragment.this);
	}

	/**
	 * Pulling up does the same full reload as pulling down rather than fetching a further page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		dataList.clear();
		adapter.notifyDataSetChanged();
		NetClient.queryMainPageLectures(LectureIndexFragment.this);
	}

	private Lecture focusLecture;

	@Override
	public void onResume()
	{
		// Relies on onInitData having created adapter; each resume empties the list and fetches it
		// again.
		dataList.clear();
		adapter.notifyDataSetChanged();
		NetClient.queryMainPageLectures(LectureIndexFragment.this);
		super.onResume();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Arrow ids step the pager one page from the listener's tracked index, e.g. index 2 goes
		// to 3 or 1; every id then also reaches the base handler.
		case R.id.iv_arrow_right:
			vp_view_pager.setCurrentItem(circlePageChangeListener.getPageIndex() + 1);
			break;
		case R.id.iv_arrow_left:
			vp_view_pager.setCurrentItem(circlePageChangeListener.getPageIndex() - 1);
			break;
		}
		super.onClick(view);
	}

	@Override
	public Handler getHandler()
	{
		return handler;
	}
}

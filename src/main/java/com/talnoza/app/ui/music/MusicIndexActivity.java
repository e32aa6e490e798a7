/*
 * Shows a list of music categories and opens the repository screen for the one tapped. onInitData
 * starts the category query. When the handler gets a QUERY_MUSIC_CATEGORY_SUCCESS message, it
 * appends the delivered list to dataList and tells the adapter to redraw. The adapter builds each
 * row from dataList. One shared click listener reads the category id stored on the row view and
 * passes it to MusicRepository2Activity as the "id" extra.
 */
package com.talnoza.app.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.MusicCategory;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class MusicIndexActivity extends BaseActivity {

    /**
     * Backing list for the adapter; only the handler fills it, and getCount, getItem and getView
     * read it.
     */
    private List<MusicCategory> dataList = new ArrayList<>();
    /**
     * getView sets this to the row it is binding, so it always holds the category bound last.
     */
    private MusicCategory musicCategory;

    private ListView lv_list_view = null;
    private BaseAdapter adapter = null;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_index);
        headerHolder = new HeaderHolder();
        headerHolder.from(this, this);
        headerHolder.getTv_title().setText(getString(R.string.header_title_music));
        lv_list_view = (ListView) findViewById(R.id.lv_list_view_music);
        // Cleared first because the success case appends rather than replaces.
        dataList.clear();

        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    // music category list loaded
                    case QUERY_MUSIC_CATEGORY_SUCCESS:
                        // A second success message adds its categories after the ones already
                        // shown.
                        dataList.addAll((List<MusicCategory>) msg.obj);
                        adapter.notifyDataSetChanged();
                        break;
                }
                return true;
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public Object getItem(int i) {
                return dataList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            // One listener serves every row. The category id comes from the tag on the clicked
            // view, not from a position, so a recycled row still opens the category it currently
            // shows.
            View.OnClickListener categoryClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MusicIndexActivity.this, MusicRepository2Activity.class);
                    intent.putExtra("id", (String) v.getTag(R.id.tag_extra));
                    startActivity(intent);
                }
            };

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ItemHolder h;
                musicCategory = dataList.get(i);
                // A row is inflated only when the list offers no recycled view. The holder is kept
                // as the view's plain tag so later calls reuse its looked-up children.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.li_music_category, null);
                    view.setOnClickListener(categoryClick);
                    h = new ItemHolder();
                    h.from(view);
                    view.setTag(h);
                } else {
                    h = (ItemHolder) view.getTag();
                }
                h.setValue(musicCategory);
                return view;
            }

            class ItemHolder {
                ImageView iv_icon;
                TextView tv_name;
                View item;

                void from(View view) {
                    this.item = view;
                    iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    tv_name = (TextView) view.findViewById(R.id.tv_name);
                }

                void setValue(MusicCategory musicCategory) {
                    // Stored under tag_extra, apart from the holder in the plain tag, and
                    // rewritten on every bind so the click listener sees this row's id.
                    item.setTag(R.id.tag_extra, musicCategory.getId());
                    // An empty image path shows the logo drawable without loading anything.
                    if (!TextUtils.isEmpty(musicCategory.getImage().getPath())) {
                        AppUtils.loadImage(imageLoader, iv_icon, musicCategory.getImage().getPath(), null, R.drawable.img_logo);
                    } else {
                        iv_icon.setImageResource(R.drawable.img_logo);
                    }
                    // Concatenation turns the name into a String; a null name appears as the text
                    // null.
                    tv_name.setText(musicCategory.getName() + "");
                }
            }
        };

        lv_list_view.setAdapter(adapter);
        return null;
    }

    @Override
    public void onInitData(View view) {
        // Starts the category request; rows appear only after the handler above receives the
        // success message.
        NetClient.queryMusicCategory(this);
    }

    @Override
    public void onInitListener(View view) {
    }

}

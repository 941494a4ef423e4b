/*
 * Home screen that shows a three-image banner above a two-column staggered list of channels,
 * driven by pull-to-refresh and load-more callbacks. onCreate builds twelve sample entries into
 * mData and hands that list to ChannerAdapter. After a one-second delay, onRefresh puts two
 * entries at the front and resets the adapter. onLoadMoreRequested appends eight entries per
 * request after a one-second delay, until the adapter holds 50000 items; then it shows an
 * end-of-list footer instead. Tapping any item opens AudienceActivity with one fixed address.
 */
package com.valralix.live.actvity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.valralix.live.R;
import com.valralix.live.adapter.ChannerAdapter;
import com.valralix.live.entity.Channel;
import com.valralix.live.entity.MyChannel;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private BGABanner mContentBanner;
    private RecyclerView zhibo_list;
    private ChannerAdapter channerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Inflated the first time the list end is reached and then reused, so repeated end-of-list
     * requests don't build new views.
     */
    private View notLoadingView;
    /**
     * The same list object is given to the adapter here and again through setNewData on refresh.
     */
    private List<MyChannel> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContentBanner = (BGABanner) findViewById(R.id.banner_main_default);
        List<View> views = new ArrayList<>();
        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_1));
        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_2));
        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_3));
        mContentBanner.setData(views);

        zhibo_list = (RecyclerView) findViewById(R.id.zhibo_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mData = getData();
        // Two columns that scroll vertically; items of different heights fill the shorter column
        // first.
        zhibo_list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        channerAdapter = new ChannerAdapter(R.layout.item_channer_content, R.layout.def_section_head, mData);
        channerAdapter.openLoadAnimation();
        zhibo_list.setAdapter(channerAdapter);
        // Registers this activity so the adapter calls onLoadMoreRequested when the user scrolls
        // near the end.
        channerAdapter.setOnLoadMoreListener(this);
        zhibo_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                MyChannel channel = mData.get(position);
                // Every position opens the same fixed address, whatever channel was tapped.
                AudienceActivity.startActivity(HomeActivity.this,"http://v1.live.126.net/live/YOUR_STREAM_ID.flv");
            }
        });
    }

    public List<MyChannel> getData() {
        List<MyChannel> data = new ArrayList<>();
        data.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "http://v1.live.126.net/live/YOUR_STREAM_ID.flv")));
        data.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "http://v1.live.126.net/live/YOUR_STREAM_ID.flv")));
        data.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "http://v1.live.126.net/live/YOUR_STREAM_ID.flv")));
        data.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "www.zhibo.com")));
        data.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));
        return data;
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the runnable can touch the views directly
        // after the one-second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the adapter's item count before the two inserts below; on the first
                // refresh of an untouched list that is 12.
                Toast.makeText(HomeActivity.this, "dataSize:" + channerAdapter.getData().size(), Toast.LENGTH_LONG).show();
                // Inserting at index 0 twice puts both new entries at the top of the list.
                mData.add(0 ,new MyChannel(new Channel("sss","www.tupian.com","www.zhibo.com")));
                mData.add(0 ,new MyChannel(new Channel("sss","www.tupian.com","www.zhibo.com")));
                channerAdapter.setNewData(mData);
                // After a refresh, load-more is switched back on and the end-of-list footer is
                // removed, so paging can start again from the new data.
                channerAdapter.openLoadMore(6);
                channerAdapter.removeAllFooterView();
                // Hides the pull-to-refresh spinner; without this it keeps spinning.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Posting to the list runs the check on the UI thread after the adapter's callback has
        // returned.
        zhibo_list.post(new Runnable() {
            @Override
            public void run() {
                // Starting from twelve items with eight added per load, 6248 loads reach 49996 and
                // the 6249th reaches 50004, the first size at or above the cap.
                if (channerAdapter.getData().size() >= 50000) {
                    // Ends the pending load before adding the footer, which marks that no more
                    // data will come.
                    channerAdapter.loadComplete();
                    if (null == notLoadingView) {
                        // The list's parent is passed only for layout parameters. With
                        // attachToRoot false, the footer is added by the adapter and not put into
                        // that parent.
                        notLoadingView = getLayoutInflater().inflate(R.layout.not_loading, (ViewGroup) zhibo_list.getParent(), false);
                    }
                    channerAdapter.addFooterView(notLoadingView);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<MyChannel> myChannels = new ArrayList<>();
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            myChannels.add(new MyChannel(new Channel("bbb","www.tupian.com","www.zhibo.com")));
                            // Appends the eight entries after the existing items; each call adds
                            // eight, which is the step used in the cap arithmetic above.
                            channerAdapter.addData(myChannels);
                        }
                    }, 1000);
                }
            }
        });
    }
}

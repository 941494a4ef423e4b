/*
 * Builds the home screen: a navigation drawer whose header shows the first stored UserData's name
 * and intro, a carousel of three images, and a two-column staggered list of channels from getData.
 * Tapping a list item opens AudienceActivity with that channel's URL. Pulling to refresh hands the
 * same list back to the adapter after one second. A load-more request appends the shared
 * notLoadingView as a footer, either at once when at least 100 items are shown or after one second
 * otherwise. Drawer items open other screens, and Back closes an open drawer before leaving.
 */
package com.valralix.live.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.valralix.live.LiveApplication;
import com.valralix.live.R;
import com.valralix.live.adapter.ChannerAdapter;
import com.valralix.live.entity.Channel;
import com.valralix.live.entity.MyChannel;
import com.valralix.live.entity.UserData;
import com.valralix.live.util.JupWin;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Implements the three listener interfaces so this activity itself receives drawer item selection,
 * swipe refresh and load-more callbacks; they are registered in onCreate.
 */
public class Main2Activity extends AutoLayoutActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener
{



    private RecyclerView zhibo_list;
    private ChannerAdapter channerAdapter;
    /**
     * Built once by getData and given to the adapter. The click handler indexes into it by
     * position, and onRefresh passes this same list back to the adapter.
     */
    private List<MyChannel> mData;
    /**
     * Null until the first load-more footer is needed, then reused. Whichever branch inflates it
     * first decides which layout it holds for the rest of the activity's life.
     */
    private View notLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DbManager db;
    /**
     * The first UserData row, or null when the table is empty or the query threw.
     */
    private UserData data;
    TextView userName,textView;
    private BGABanner mContentBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        JupWin.setWin(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the navigation view's first header, which holds the name and intro text
        // views.
        View view = navigationView.getHeaderView( 0 );
        userName= (TextView) view.findViewById(R.id.userName);
        textView= (TextView) view.findViewById(R.id.textView);
        //设置登录名

        db = x.getDb(LiveApplication.getDaoConfig());

        try {
            // findFirst returns null on an empty table. On a DbException the trace is printed and
            // data stays null, so the header keeps whatever text its layout defines.
            data = db.selector(UserData.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (data != null){
            //获取储存的信息；并设置姓名和简介
            if (!TextUtils.isEmpty(data.getName())){
                userName.setText(data.getName());
            }else {
                userName.setText("游客");
            }
            if (!TextUtils.isEmpty(data.getJianjie())){
                textView.setText(data.getJianjie());
            }else {
                textView.setText("还没写简介。。。");
            }
        }
        /**
         * 轮播图
         */
        mContentBanner = (BGABanner) findViewById(R.id.banner_main_default);

        // The banner pages appear in the order they are added here.
        List<View> views = new ArrayList<>();

        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_1));
        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_2));
        views.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_3));

        mContentBanner.setData(views);

        /**
         * 直播列表
         */

        zhibo_list = (RecyclerView) findViewById(R.id.zhibo_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mData = getData();
        // Two columns laid out vertically, so items fill a staggered grid that scrolls down.
        zhibo_list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter takes the item layout, the section header layout and the mData list.
        channerAdapter = new ChannerAdapter(R.layout.item_channer_content, R.layout.def_section_head, mData);
        channerAdapter.openLoadAnimation();
        zhibo_list.setAdapter(channerAdapter);
        // The load-more listener is set after setAdapter, on the adapter that is already attached.
        channerAdapter.setOnLoadMoreListener(this);
        zhibo_list.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is used directly as an index into mData, so the shown list
                // and mData must stay aligned for the right channel to open.
                MyChannel myChannel = mData.get(position);
                AudienceActivity.startActivity(Main2Activity.this, myChannel.t.getUrl());

            }
        });
    }

    /**
     * Returns a fresh list of 12 entries on each call. Each Channel holds a title, an image string
     * and a stream address; the first three share one address and the other nine share another.
     */
    public List<MyChannel> getData() {
        List<MyChannel> list = new ArrayList<>();

        list.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "http://v1.live.126.net/live/67d83bd4ee6e4185940b54121c5821d2.flv")));
        list.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "http://v1.live.126.net/live/67d83bd4ee6e4185940b54121c5821d2.flv")));
        list.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "http://v1.live.126.net/live/67d83bd4ee6e4185940b54121c5821d2.flv")));
        list.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("周杰乱直播打LOL", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("山东大哥直播抓宋喆", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("猜猜我唱的是什么歌", "www.tupian.com", "www.zhibo.com")));
        list.add(new MyChannel(new Channel("直播抓王八", "www.tupian.com", "www.zhibo.com")));


        return list;
    }

    @Override
    public void onRefresh() {
        // A Handler created on the main thread runs the runnable on the UI thread after 1000 ms,
        // which keeps the refresh spinner visible for that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets the adapter to the same mData list, re-enables load-more and removes
                // footers such as notLoadingView. The spinner is stopped last, once the list is
                // back in its initial state.
                channerAdapter.setNewData(mData);
                channerAdapter.openLoadMore(6);
                channerAdapter.removeAllFooterView();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // post queues the check on the UI thread instead of running it inside the adapter's own
        // load-more callback.
        zhibo_list.post(new Runnable() {
            @Override
            public void run() {
                // The threshold counts adapter items. With the 12 items from getData the size is
                // below 100, so the delayed else branch runs.
                if (channerAdapter.getData().size() >= 100) {
                    // loadComplete ends the adapter's loading state before the "nothing more"
                    // footer is added.
                    channerAdapter.loadComplete();
                    if (notLoadingView == null) {
                        notLoadingView = getLayoutInflater().inflate(R.layout.not_loading, (ViewGroup) zhibo_list.getParent(), false);
                    }
                    channerAdapter.addFooterView(notLoadingView);
                } else {
                    // After one second, loading is marked complete and a footer is shown. No new
                    // items are added to the list.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channerAdapter.loadComplete();
                            if (notLoadingView == null) {
                                notLoadingView = getLayoutInflater().inflate(R.layout.not_loading1, (ViewGroup) zhibo_list.getParent(), false);
                            }
                            channerAdapter.addFooterView(notLoadingView);

                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // If the start drawer is open, Back only closes it; the default behaviour, which finishes
        // the activity, runs only when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_camera) {
            // The camera item passes true to EnterActivity.startActivity. The slideshow item below
            // has no action but still closes the drawer.
            EnterActivity.startActivity(this,true);
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this,SignActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.nav_manage) {
            /*个人信息*/
            Intent intent = new Intent(this,UserInfoActivity.class);
            startActivity(intent);

        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every item, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}

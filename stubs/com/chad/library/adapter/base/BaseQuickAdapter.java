/*
 * Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 2.x): a
 * RecyclerView adapter over a data list it holds by reference, one layout per item, then a loading
 * row while paging is armed, then the footer views. Binding the loading row (the list's end coming
 * into view) asks the RequestLoadMoreListener for the next page, once until that page arrives
 * (addData) or paging ends (loadComplete). setOnLoadMoreListener and openLoadMore arm paging.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int LOADING_VIEW = -1;
    private static final int FOOTER_VIEW = -2;

    private final int layoutResId;
    protected List<T> mData;
    private final List<View> footers = new ArrayList<>();
    private RequestLoadMoreListener loadMoreListener;
    private boolean paging;
    private boolean requested;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    /** Rows show as they are bound: the stand-in draws no entry animation. */
    public void openLoadAnimation() {
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        paging = true;
    }

    /** Arms paging again; the app adds its own page of pageSize or more. */
    public void openLoadMore(int pageSize) {
        // pageSize is ignored here; the library uses it so that the loading row shows only once
        // the data holds at least that many entries.
        paging = true;
        requested = false;
        notifyDataSetChanged();
    }

    public void loadComplete() {
        paging = false;
        requested = false;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data;
        requested = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        mData.addAll(data);
        requested = false;
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        footers.clear();
        notifyDataSetChanged();
    }

    private boolean loadingRow() {
        return paging && loadMoreListener != null;
    }

    @Override
    public int getItemCount() {
        return mData.size() + (loadingRow() ? 1 : 0) + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        return position == mData.size() && loadingRow() ? LOADING_VIEW : FOOTER_VIEW - (position - mData.size() - (loadingRow() ? 1 : 0));
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == LOADING_VIEW) {
            FrameLayout loading = new FrameLayout(parent.getContext());
            loading.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view = loading;
        } else if (viewType <= FOOTER_VIEW) {
            view = footers.get(FOOTER_VIEW - viewType);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            return onCreateDefViewHolder(parent, viewType);
        }
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setFullSpan(true);
        view.setLayoutParams(lp);
        return new BaseViewHolder(view);
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(inflate(layoutResId, parent));
    }

    protected View inflate(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == LOADING_VIEW) {
            if (!requested) {
                requested = true;
                loadMoreListener.onLoadMoreRequested();
            }
        } else if (position < mData.size()) {
            onBindDefViewHolder(holder, mData.get(position));
        }
    }

    protected void onBindDefViewHolder(BaseViewHolder holder, T item) {
        convert(holder, item);
    }
}

/*
 * A ListView with a pull-down header and a tap-to-load footer. onTouchEvent turns finger movement
 * into header height; releasing with the header taller than its layout height sets the refreshing
 * state and calls onRefresh, otherwise the header collapses. A footer tap, when load-more is on,
 * sets the loading state and calls onLoadMore. The host ends each state with stopRefresh or
 * stopLoadMore, and until then further pulls or taps are ignored.
 */
package com.fenrero.sdk.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.sdk.util.TSYResourceUtil;

/**
 * 下拉刷新、点击底部"加载更多"加载下一页的 ListView。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离与头部拉开高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    /**
     * -1 means no last position yet; the next event records its own Y before any delta is taken.
     */
    private float mLastY = -1;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private int mHeaderHeight;
    private boolean mPullRefreshing;

    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private boolean mIsFooterReady;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout header = new LinearLayout(context);
        mHeaderContent = inflater.inflate(TSYResourceUtil.getLayoutId(context, "tsy_sdk_xlistview_header"), header, false);
        mHeaderHint = (TextView) mHeaderContent.findViewById(TSYResourceUtil.getId(context, "xlistview_header_hint_textview"));
        // Read from the inflated layout before the content is re-added at height 0, so the layout
        // must give a fixed height; a pull past it triggers refresh, and refresh holds the header
        // there.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        // Starts collapsed; only the content's height changes, inside a wrapper, so the list's
        // header row stays.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header fire no item click.
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(TSYResourceUtil.getLayoutId(context, "tsy_sdk_xlistview_footer"), null);
        mFooterContent = mFooterView.findViewById(TSYResourceUtil.getId(context, "xlistview_footer_content"));
        mFooterHint = (TextView) mFooterView.findViewById(TSYResourceUtil.getId(context, "xlistview_footer_hint_textview"));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Load-more starts off, with the footer content hidden.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部放在使用者自己加的 footer 之后
        if (!mIsFooterReady) {
            // The flag adds the footer once, even if setAdapter is called again.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Turning it on also clears a pending load state and resets the text, so a load still running
     * is dropped.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Acts only while refreshing, so calls at other times do nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
        }
    }

    private void startLoadMore() {
        // Ignores taps while disabled or already loading, so onLoadMore is not called twice before
        // stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights from an upward move are clamped to 0.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderHint.setText("正在加载...");
        } else {
            // The hint switches to release-to-refresh once the pull passes the full header height.
            mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose DOWN was not seen here, so the first move gives no jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Acts only at the list top and when pulling down or the header is already open,
                // so pushing up shrinks an open header before the list scrolls.
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: a 90-pixel finger move adds 90 / 1.8 = 50 pixels of header.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header row in view while it grows.
                    setSelection(0);
                }
                break;
            // UP, CANCEL and any other action end the gesture.
            default:
                mLastY = -1;
                if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
                    // Example with a 60-pixel header: released at 75 it snaps to 60 and refreshes;
                    // released at 40 it closes.
                    if (getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}

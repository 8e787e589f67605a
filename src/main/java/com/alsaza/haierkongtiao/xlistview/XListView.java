/*
 * Shows and hides the header by giving it a negative top padding, tracked as a visible height.
 * Touch moves at the top of the list change that height. A release decides between refreshing and
 * collapsing. While a refresh runs, the header stays pinned and touch moves leave it alone until
 * stopRefresh(). The footer row is always in the list, but its content is hidden and unclickable
 * until setPullLoadEnable(true). Both callbacks are skipped while no listener is set.
 */
package com.alsaza.haierkongtiao.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsaza.haierkt.R;

/**
 * 下拉刷新的列表：第一行是下拉头(xlistview_header)，最后一行是加载更多(xlistview_footer)。
 * 在列表顶部下拉，松开时下拉头完全露出则开始刷新并调用onRefresh()，刷新完成后调用stopRefresh()。
 */
public class XListView extends ListView {

    //下拉距离与下拉头高度变化的比例
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * Header states. READY means the header is pulled past its full height, so releasing now would
     * refresh.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private IXListViewListener mListViewListener;

    private View mHeaderView;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private View mArrowImageView;
    private ProgressBar mProgressBar;
    //下拉头完全露出时的高度，超过它松开即刷新
    private int mHeaderHeight;
    /**
     * The layout's own top padding, kept so setVisibleHeight offsets from it rather than from a
     * value it changed earlier.
     */
    private int mHeaderPaddingTop;
    /**
     * How much of the header currently shows; never below zero.
     */
    private int mVisibleHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * Set by a release that starts a refresh and cleared by stopRefresh(). While it is true, moves
     * and releases do not touch the header.
     */
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;

    /**
     * Raw Y of the previous touch event. -1 means no gesture is being tracked, so the next event
     * becomes the starting point.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mTimeTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mArrowImageView = mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // Measured unconstrained before it is attached, so its natural height is known before the
        // first layout pass.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        mHeaderPaddingTop = mHeaderView.getPaddingTop();
        setHeaderState(STATE_NORMAL);
        // Visible height 0 moves the header up by its full height, so the list starts with the
        // header hidden.
        setVisibleHeight(0);
        //下拉头和加载更多不是数据行，点击不触发OnItemClickListener
        addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        addFooterView(mFooterView, null, false);
        // The footer starts with its content gone and no click listener.
        setPullLoadEnable(false);
    }

    //下拉头露出的高度：用负的上边距把下拉头藏在列表顶部之上
    private void setVisibleHeight(int height) {
        // Clamped so the header is never pushed up further than fully hidden.
        if (height < 0) {
            height = 0;
        }
        mVisibleHeight = height;
        // Example with layout padding 0 and header height 60: height 0 gives -60 (hidden), 30
        // gives -30, 60 gives 0 (fully shown), and 90 gives +30, which stretches it further down.
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), mHeaderPaddingTop + height - mHeaderHeight,
                mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
    }

    private void setHeaderState(int state) {
        if (state == STATE_REFRESHING) {
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHintTextView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            mFooterContent.setVisibility(View.VISIBLE);
            // The listener field is read at click time, so setXListViewListener may be called
            // before or after this.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListViewListener != null) {
                        mListViewListener.onLoadMore();
                    }
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        }
    }

    public void stopRefresh() {
        // Does nothing unless a pull refresh is running, so a call made while the user is dragging
        // does not collapse the header.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setVisibleHeight(0);
        }
    }

    public void setRefreshTime(String time) {
        mTimeTextView.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was recorded, the current event becomes the start point, so the first move's
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves down, since raw Y grows downward.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Acts only at the top of the list, and only when pulling down or when the header
            // already shows. An upward move therefore shrinks a partly shown header, while upward
            // moves on an unpulled list are left to normal scrolling.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (mVisibleHeight > 0 || deltaY > 0)) {
                // Example: a 90 px move adds (int)(90 / 1.8) = 50 px of header. A 1 px move adds
                // (int)0.55 = 0.
                setVisibleHeight(mVisibleHeight + (int) (deltaY / OFFSET_RATIO));
                // READY only strictly above full height, the same test the release uses below.
                setHeaderState(mVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends tracking so the next gesture re-seeds mLastY.
            mLastY = -1;
            if (mEnablePullRefresh && !mPullRefreshing && mVisibleHeight > 0) {
                if (mVisibleHeight > mHeaderHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_REFRESHING);
                    // Pins the header at exactly full height while refreshing, dropping any extra
                    // stretch.
                    setVisibleHeight(mHeaderHeight);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else {
                    // Released short of full height: hidden again without refreshing.
                    setVisibleHeight(0);
                }
            }
            break;
        }
        // The list handles every event too, so it still scrolls and delivers clicks while the
        // header is pulled.
        return super.onTouchEvent(ev);
    }

    /**
     * 下拉刷新和加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

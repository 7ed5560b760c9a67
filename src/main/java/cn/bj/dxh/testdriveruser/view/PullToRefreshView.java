package cn.bj.dxh.testdriveruser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.R;

/**
 * 下拉刷新、上拉加载更多：布局里的第一个子view（如ScrollView）之上加头部，之下加尾部
 */
public class PullToRefreshView extends LinearLayout {
	// 头部、尾部的状态
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	// 拉动方向
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mContentView;
	private View mHeaderView;
	private ImageView mHeaderImageView;
	private TextView mHeaderTextView;
	private int mHeaderViewHeight;
	private View mFooterView;
	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	private int mDownY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Moves shorter than the touch slop are left to the child as taps or small drags.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is inserted at index 0, so it is the first child from the layout.
		mContentView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// 头部藏在内容上方：上边距为负的头部高度
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// Read from the layout params, so refresh_header must give a fixed height. wrap_content or
		// match_parent would give -2 or -1 here.
		mHeaderViewHeight = mHeaderView.getLayoutParams().height;
		((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0);
		// 尾部在内容下方，内容上移时露出
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		// As with the header, refresh_footer needs a fixed height.
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts only once a move passes the slop in a direction the content can no longer
			// scroll. Otherwise the child keeps the events.
			return isRefreshViewScroll(y - mDownY);
		}
		return false;
	}

	/**
	 * 内容已到顶部时向下拉，或已到底部时向上拉，由本view处理
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// While the footer is loading, no new pull starts in either direction.
		if (mContentView == null || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		// canScrollVertically(-1) false means the content is already at its top.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// When no child took the events they arrive here directly, so the pull can also start
			// here.
			if (mPullState == PULL_NONE && !isRefreshViewScroll(y - mDownY)) {
				break;
			}
			// 拉动距离减半，手感有阻力
			int topMargin = -mHeaderViewHeight + (y - mDownY) / 2;
			if (mPullState == PULL_DOWN) {
				// The clamp stops pushing back up from moving the content above its resting place.
				topMargin = Math.max(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				mHeaderState = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mHeaderImageView.setRotation(mHeaderState == RELEASE_TO_REFRESH ? 180 : 0);
				mHeaderTextView.setText(mHeaderState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				// An up pull moves only the header margin, which shifts the content up and reveals
				// the footer. With header 60 and footer 50, a 100 px drag up gives -110, a 50 px
				// shift, so release.
				topMargin = Math.min(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				mFooterState = -mHeaderViewHeight - topMargin >= mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mFooterImageView.setRotation(mFooterState == RELEASE_TO_REFRESH ? 180 : 0);
				mFooterTextView.setText(mFooterState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header never stays open: it snaps back first, and the listener is then told to
			// refresh.
			if (mPullState == PULL_DOWN) {
				// 头部不停留：松开即通知刷新
				setHeaderTopMargin(-mHeaderViewHeight);
				mHeaderImageView.setRotation(0);
				mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
				if (mHeaderState == RELEASE_TO_REFRESH) {
					mHeaderState = PULL_TO_REFRESH;
					// PULL_DOWN is only set while a header listener exists.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					// The footer stays open until onFooterRefreshComplete is called.
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// Resetting here makes the next gesture pass the slop check again.
			mPullState = PULL_NONE;
			break;
		}
		// Returning true keeps the move and up events of this gesture coming here.
		return true;
	}

	/**
	 * 尾部停在可见处显示加载中，并通知加载更多
	 */
	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// A margin of -(header + footer) keeps the whole footer in view while loading.
		setHeaderTopMargin(-mHeaderViewHeight - mFooterViewHeight);
		mFooterImageView.setRotation(0);
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * 加载更多完成，收起尾部
	 */
	public void onFooterRefreshComplete() {
		// Callers must call this after every footer refresh, or all later pulls are refused.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a layout, so the new margin takes effect.
		mHeaderView.setLayoutParams(params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多的回调
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

package com.synerex.phonecloudplatform.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.view.PinnedHeaderExpandableListView;

/**
 * 企业通讯录列表：顶部下拉出现刷新头，拉过刷新头高度后松开即刷新；分组标题悬停
 */
public class MyExpandableListView extends PinnedHeaderExpandableListView {

	public interface MyExpandableListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * 悬停标题的适配器，并记录分组的点击状态（0:收起, 1:展开）
	 */
	public interface HeaderAdapter extends PinnedHeaderExpandableListView.HeaderAdapter {
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private View mHeaderContent;
	private int mHeaderHeight;// 刷新头的完整高度
	private TextView mHintTextView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private int mState = STATE_NORMAL;

	private MyExpandableListViewListener mListener;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.refresh_head, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mArrowImageView = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) header.findViewById(R.id.progressbar);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		addHeaderView(header);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setExpandableListViewListener(MyExpandableListViewListener l) {
		mListener = l;
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	@Override
	protected void onHeaderClick(int groupPosition) {
		super.onHeaderClick(groupPosition);
		((HeaderAdapter) getExpandableListAdapter()).setGroupClickStatus(groupPosition, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	// 刷新中停在刷新头高度，否则收起
	private void resetHeaderHeight() {
		setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
		if (!mPullRefreshing) {
			setState(STATE_NORMAL);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mArrowImageView.setRotation(0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText("下拉刷新");
			break;
		case STATE_READY:
			mArrowImageView.setRotation(180);
			mHintTextView.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText("正在刷新...");
			break;
		default:
			break;
		}
		mState = state;
	}
}

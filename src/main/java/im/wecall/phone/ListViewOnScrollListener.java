/*
 * Hides MainActivity's keyboard as soon as the user starts dragging a list; other scroll states
 * are only logged, and onScroll does nothing.
 */
package im.wecall.phone;

import android.widget.AbsListView;

import com.galriria.common.utils.LogUtil;

/**
 * 滚动时收起键盘
 *
 */
class ListViewOnScrollListener implements AbsListView.OnScrollListener {
	
	private MainActivity mainActivity;
	
	public ListViewOnScrollListener(final MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.writeLog("onScrollStateChanged-scrollState:"+scrollState);
		//当用户开始滚动时触发
		if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState){			
			mainActivity.hideKeypad();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}

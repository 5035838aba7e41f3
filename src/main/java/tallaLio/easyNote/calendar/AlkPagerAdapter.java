/*
 * Serves a held list of views as pager pages: instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, which isViewFromObject matches by identity
 * and destroyItem removes again.
 */
package tallaLio.easyNote.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the main pager, in the order given: the month grid, then the details.
 */
public class AlkPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public AlkPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

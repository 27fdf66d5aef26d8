/*
 * Pages through a fixed list of pre-built views, adding each one to the pager when it is shown and
 * removing it when it is destroyed.
 */
package app.ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 所有视图都加载在 View列表中 翻页即显示
 * @ClassName: ViewListPagerAdapter
 */
public class ViewListPagerAdapter extends PagerAdapter
{
    private List<View> views;

    public ViewListPagerAdapter(List<View> views)
    {
        this.views = views;
    }
    
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		 container.removeView(this.views.get(position));
	}
    
	@Override
	public int getCount()
	{
		return views.size();
	}
	
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		container.addView(this.views.get(position), 0);
		return this.views.get(position);
	}
}

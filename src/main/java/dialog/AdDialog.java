/*
 * Shows a full-screen dialog with an auto-playing image carousel built from a list of config
 * items, one slide per item. onCreate inflates the layout, stretches the window, binds the views
 * and only then fills the banner, because loadBanners uses the banner field that initViews
 * assigns. A tap on a slide maps its position back to the same index in the item list and routes
 * by that item's router field.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.module.main.entity.MenuInfoBean;
import com.yz.jdd.webview.Router;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends Dialog {

	ImageView closeButton;

	private Banner banner;
	/**
	 * Kept by reference as passed; its order is the slide order, and click positions index
	 * straight into it.
	 */
	List<MenuInfoBean.ConfigBean> menuItems;

	public AdDialog(Context context, List<MenuInfoBean.ConfigBean> configBeanList) {
		super(context, R.style.Dialog);

		this.menuItems = configBeanList;
	}

	private void loadBanners() {
		// Built in list order so each slide's position equals its item's index; a null imgUrl is
		// added as is.
		List<String> imageUrls = new ArrayList<>();
		for (MenuInfoBean.ConfigBean item : menuItems) {
			imageUrls.add(item.imgUrl);
		}

		banner.setImages(imageUrls);
		//设置banner样式
		banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
		//设置图片加载器
		banner.setImageLoader(new BannerImageLoader());
		//设置是否自动轮播（不设置则默认自动）
		banner.isAutoPlay(true);
		//设置轮播时间
		banner.setDelayTime(2000);
		//设置指示器位置（当banner模式中有指示器时）
		banner.setIndicatorGravity(BannerConfig.CENTER);

		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				MenuInfoBean.ConfigBean menuItem = menuItems.get(position);
				// Router "ali" launches a fixed deep link instead of the web view. Any exception
				// from the launch, such as no app handling the link, shows a toast instead.
				// Both start from the dialog's activity: the application context has no task.
				if ("ali".equals(menuItem.router)){
					try {
						getContext().startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Frender.alipay.com%2Fp%2Ff%2Ffd-jsb0un9e%2Fpages%2Fregister%2Findex.html%3FactivityCode%3DLANHAI_JL_20190122%26__webview_options__%3DtransparentTitle%253Dalways")));
					} catch (Exception e) {
						Toast.makeText(MyApplication.application, "请安装最新版本支付宝", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Any other router value opens a web view with the item's router, backUrl and
					// title; the last flag is true only when target equals "server".
					Router.startNewWebView(getContext(), menuItem.router, menuItem.backUrl, menuItem.title,
							"server".equals(menuItem.target));
				}
			}
		});
		banner.start();
	}

	private void initViews() {
		banner = findViewById(R.id.banner_blue_sea);

		closeButton = findViewById(R.id.close_addialog);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_adlist);

		// Applied after setContentView so the window fills the screen both ways and stays
		// centered.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		this.initViews();

		this.loadBanners();
	}
}

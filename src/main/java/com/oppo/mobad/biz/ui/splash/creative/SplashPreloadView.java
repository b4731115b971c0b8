package com.oppo.mobad.biz.ui.splash.creative;

import android.widget.RelativeLayout;

/**
 * 开屏预加载视图
 */
public interface SplashPreloadView {

	/**
	 * The whole page: the top area over the content layout.
	 */
	RelativeLayout getRootLayout();

	/**
	 * The bottom area: the app's icon, title and description.
	 */
	RelativeLayout getContentLayout();
}

/*
 * Stand-in for the Banner 1.x click listener (com.youth.banner.listener.OnBannerListener):
 * receives the index of the page the user tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}

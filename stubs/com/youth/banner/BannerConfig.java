/*
 * Stand-in for the Banner 1.x constants (com.youth.banner.BannerConfig): the indicator style and
 * the indicator position the app passes to Banner.
 */
package com.youth.banner;

public class BannerConfig {

    /** Banner style: a row of dots, one per page, the current one highlighted. */
    public static final int CIRCLE_INDICATOR = 1;

    /** Indicator gravity: the dots are centred at the bottom of the banner. */
    public static final int CENTER = 6;
}

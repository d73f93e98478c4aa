/*
 * Each call adds another pager listener, and all three callbacks pass their arguments through
 * unchanged.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

// Stand-in for MagicIndicator's ViewPagerHelper: passes a pager's page events to an indicator.
public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicator.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}

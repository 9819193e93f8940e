/*
 * Keeps the page indicator on the selected page and, when the overview uses validation colors,
 * switches the pager background between the two entries of backgroundColors; scroll callbacks are
 * ignored.
 */
package app.photo.verification;

import androidx.viewpager.widget.ViewPager;

import app.ui.util.ColorUtils;

public class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    public final BasePhotoOverviewActivity overview;

    public PhotoPageChangeListener(BasePhotoOverviewActivity overview) {
        this.overview = overview;
    }

    @Override
    public void onPageSelected(int position) {
        overview.pageIndicator.setCurrentPage(position);
        if (overview.shouldUseValidationColors()) {
            // Even positions use the valid color and odd positions the invalid one: position 3
            // gives 3 % 2 = 1, the second entry.
            int color = ColorUtils.getColor(overview, overview.backgroundColors[position % 2]);
            overview.photoPager.setBackgroundColor(color);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}

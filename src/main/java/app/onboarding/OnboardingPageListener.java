/*
 * Forwards ViewPager page selections to the fragment's dot indicator; the scroll callbacks do
 * nothing.
 */
package app.onboarding;

import androidx.viewpager.widget.ViewPager;

public class OnboardingPageListener implements ViewPager.OnPageChangeListener
{
    public final OnboardingFragment fragment;

    public OnboardingPageListener(final OnboardingFragment fragment)
    {this.fragment = fragment;}

    @Override public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {}

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onPageSelected(final int position)
    {
        // Needs the fragment's pageIndicator to be set, which onViewCreated does before attaching
        // this listener.
        fragment.pageIndicator.setCurrentPage(position);
    }
}

/*
 * Supplies a ViewPager with onboarding pages built in code, each a vertical stack of image, bold
 * title and body text from one VersionTriple's drawable id and two string ids. destroyItem moves
 * detached page views to a recycle list, and instantiateItem rebinds one from there before
 * building a new one. The key object returned to the pager is the VersionTriple itself.
 * activeViews maps each position to its attached view, and isViewFromObject finds that view
 * through the triple's index in pages.
 */
package app.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;
import f.b.a.a.k.j.version.VersionTriple;

import java.util.ArrayList;
import java.util.List;

public class OnboardingPagerAdapter extends PagerAdapter
{
    public
    Context context;

    public ArrayList<VersionTriple> pages;
    /**
     * recycledViews holds detached views waiting for reuse; activeViews maps a pager position to
     * the view currently attached for it.
     */
    public List<OnboardingPageView> recycledViews;
    public SparseArray<OnboardingPageView> activeViews;

    public OnboardingPagerAdapter(final Context context, final List<VersionTriple> pages)
    {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not alter getCount; the
        // triples themselves are shared.
        this.pages = new ArrayList<>(pages);

        this.recycledViews = new ArrayList<>();
        this.activeViews = new SparseArray<>();

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public void destroyItem(final ViewGroup container, final int position, final Object object)
    {
        // Looks up by position rather than by the key object; if no view is registered for that
        // position, nothing is removed or recycled.
        final OnboardingPageView previous = activeViews.get(position);

        // keep the removed page view for reuse
        if (previous != null)
        {
            activeViews.remove(position);
            recycledViews.add(previous);
            container.removeView(previous);
        }
    }

    @Override public int getCount()
    {return pages.size();}

    @Override public Object instantiateItem(final ViewGroup container, final int position)
    {
        OnboardingPageView view;
        final VersionTriple page = pages.get(position);

        // A new view is built only when no recycled one is waiting.
        if (recycledViews.isEmpty())
        {
            final FrameLayout.LayoutParams params
                    = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);

            view = new OnboardingPageView(context);
            view.setOrientation(LinearLayout.VERTICAL);

            // 8 dp converted to pixels, used as the gap below the image.
            final int smallUnit = DensityUtils.dpToPx(8.0F, context);

            // icon
            view.icon = new ImageView(view.getContext());
            final LinearLayout.LayoutParams iconLayoutParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.CENTER);
            // Zero heights with weights 3:1:2 split the leftover page height, e.g. 600 px minus a
            // 24 px margin leaves 576 px, giving 288, 96 and 192 px for image, title and body.
            iconLayoutParams.weight = 3;
            iconLayoutParams.setMargins(0, 0, 0, smallUnit);
            view.icon.setLayoutParams(iconLayoutParams);
            view.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.icon.setAdjustViewBounds(true);

            final Drawable icon = ColorUtils.getDrawable(view.getContext(), page.major);
            view.icon.setImageDrawable(icon);

            // title
            view.titleView = new TextView(view.getContext());
            final LinearLayout.LayoutParams titleLayoutParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.CENTER);
            titleLayoutParams.weight = 1;
            view.titleView.setLayoutParams(titleLayoutParams);
            view.titleView.setTypeface(Typeface.DEFAULT_BOLD);

            final String title = view.getContext().getResources().getString(page.minor);
            view.titleView.setText(title);
            view.titleView.setGravity(Gravity.CENTER);

            // body
            view.bodyView = new TextView(view.getContext());
            final LinearLayout.LayoutParams bodyLayoutParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.CENTER);
            bodyLayoutParams.weight = 2;
            view.bodyView.setLayoutParams(bodyLayoutParams);

            final String text = view.getContext().getResources().getString(page.patch);
            view.bodyView.setText(text);
            view.bodyView.setGravity(Gravity.CENTER);

            view.addView(view.icon);
            view.addView(view.titleView);
            view.addView(view.bodyView);

            view.setLayoutParams(params);
        }
        else
        {
            // A reused view keeps its layout params and bold title typeface; only the image and
            // the two texts are rebound for the new page.
            view = recycledViews.remove(0);
            view.icon.setImageDrawable(ColorUtils.getDrawable(view.getContext(), page.major));
            view.titleView.setText(view.getContext().getResources().getString(page.minor));
            view.bodyView.setText(view.getContext().getResources().getString(page.patch));
        }

        container.addView(view, 0);
        // Registers the view under its position so destroyItem and isViewFromObject can find it
        // later.
        activeViews.append(position, view);

        // The triple is the key the pager passes back to destroyItem and isViewFromObject.
        return page;
    }

    @Override public boolean isViewFromObject(final View view, final Object object)
    {
        // If the object is not in pages, indexOf gives -1, the lookup returns null and the result
        // is false.
        final OnboardingPageView pageView = activeViews.get(pages.indexOf(object));
        return view == pageView;
    }

    /**
     * Keeps direct references to its three children so recycled pages can be rebound without
     * searching the view tree.
     */
    public
    class OnboardingPageView extends LinearLayout
    {
        public ImageView icon;
        public TextView titleView;
        public TextView bodyView;

        public OnboardingPageView(final Context context)
        {
            super(context);
        }
    }
}

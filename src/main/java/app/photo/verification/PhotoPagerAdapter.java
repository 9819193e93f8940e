/*
 * Each page is built in instantiateItem as a FrameLayout holding the decoded photo, an optional
 * label tab and, in editable mode, a pencil icon. destroyItem moves a page's layout into
 * recycledLayouts, and instantiateItem takes from that pool before creating new layouts. Labels
 * need hasLabels set to true and titleResIds, colorResIds and iconResIds each filled with at least
 * two entries; the constructor sets none of the three lists.
 */
package app.photo.verification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.torrabex.CardSizer;
import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;

import androidx.viewpager.widget.PagerAdapter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages built from Base64 image strings. Positions below firstPageCount get the card styling,
 * later ones a plain white frame. Each page is keyed by its layout.
 */
public class PhotoPagerAdapter<T> extends PagerAdapter {

    public ArrayList<T> imageDataList;

    public Context context;

    public View.OnClickListener pageClickListener;

    public int firstPageCount;

    public ArrayList<ImageView> editIcons;

    public boolean isEditable;

    public CardSizer cardSizer;

    public List<FrameLayout> recycledLayouts;

    public FrameLayout.LayoutParams layoutParams;

    public boolean hasLabels;

    public List<Integer> titleResIds;

    public List<Integer> colorResIds;

    public List<Integer> iconResIds;

    public SparseArray<FrameLayout> layoutsByPosition;

    public PhotoPagerAdapter(Activity activity, ArrayList<T> list, int firstCount, boolean isEditable) {
        this.context = activity;

        // Copies the list, so later changes to the caller's list do not alter the page count.
        imageDataList = new ArrayList<>(list);
        firstPageCount = firstCount;
        this.isEditable = isEditable;
        cardSizer = App.getComponent().getTicketSizeService();
        hasLabels = false;
        recycledLayouts = new ArrayList<>();
        layoutsByPosition = new SparseArray<>();
        // -1 is MATCH_PARENT in both dimensions; this one instance is set on every page layout.
        layoutParams = new FrameLayout.LayoutParams(-1, -1, Gravity.TOP);

        if (isEditable) {
            // editIcons exists only in editable mode, so setEditIconsVisibility is only usable
            // when isEditable is true.
            editIcons = new ArrayList<>(list.size());
        }
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The object is the page's layout, so equal image strings still match their own views.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int componentWidth = (int) (cardSizer.getIconSize() * 0.7);
        int sw = cardSizer.getScreenWidth();
        float aspectRatio = cardSizer.getAspectRatio() < 1 ? 1.3f : 1.6f;
        // Example: with scale(sw) = 1000 and an aspect ratio of at least 1, the height is
        // (int)(1000 * 1.6) * 0.7 = 1120. Below 1 the factor is 1.3, giving 910.
        int componentHeight = (int) ((int) (cardSizer.scale(sw) * aspectRatio) * 0.7);

        FrameLayout layout;

        if (recycledLayouts.isEmpty()) {
            layout = new FrameLayout(context);
        } else {
            layout = recycledLayouts.remove(0);
            // A reused layout still holds the previous page's children, so they are removed before
            // new ones are added.
            layout.removeAllViews();
        }

        T image = imageDataList.get(position);
        // T is used only through toString, which must yield the Base64 image data. decodeStream
        // returns null for bytes it cannot decode, which leaves the image view empty.
        byte[] imageBytes = Base64.decode(image.toString(), Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
        ImageView imgView = new ImageView(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(componentWidth, componentHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        imgView.setLayoutParams(lp);
        imgView.setAdjustViewBounds(true);
        imgView.setScaleType(ImageView.ScaleType.FIT_START);

        int pixels = DensityUtils.toPixels(24, context);

        imgView.setImageBitmap(bitmap);

        // The default tab margin is two thirds of 24dp, that is 16dp; card pages use a quarter of
        // componentWidth instead.
        int tabMargin = (2 * pixels) / 3;

        // Card pages keep the fixed height, with 24dp padding and double padding at the bottom.
        // Later pages get wrap-content height, a 24dp top margin, a white background and 4dp
        // padding, replacing lp before it is applied below.
        if (position < firstPageCount) {
            imgView.setPadding(pixels, pixels, pixels, 2 * pixels);
            imgView.setBackgroundResource(R.drawable.abo_background2);
            tabMargin = componentWidth / 4;

        } else {
            lp = new FrameLayout.LayoutParams(componentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.setMargins(0, pixels, 0, 0);
            imgView.setBackgroundColor(ColorUtils.getColor(context, R.color.white));
            int imgPadding = DensityUtils.toPixels(4, context);
            imgView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }

        imgView.setLayoutParams(lp);

        layout.setLayoutParams(layoutParams);
        // Created even without labels, but only added to the layout when hasLabels is true.
        TextView view = new TextView(context);
        if (hasLabels) {
            int viewHeight = cardSizer.getCardGap() / 2;
            FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, viewHeight, Gravity.CENTER);
            textLp.topMargin = tabMargin;
            int smallGap = pixels / 4;

            view.setLayoutParams(textLp);
            view.setPadding(smallGap, 0, 2 * smallGap, 0);

            // Labels alternate by parity: even positions use the first entry of each list, odd
            // positions the second.
            int index = position % 2;
            view.setText(titleResIds.get(index));
            Integer colorResId = colorResIds.get(index);
            view.setBackground(ColorUtils.getDrawable(context, colorResId));
            Integer iconResId = iconResIds.get(index);

            Drawable iconDraw = ColorUtils.getDrawable(context, iconResId);

            view.setTextColor(ColorUtils.getColor(context, R.color.white));
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(iconDraw, null, null, null);
            view.setCompoundDrawablePadding(smallGap);
            cardSizer.applyTextSize(view, CardSizer.TextElement.GENERAL);
        }

        layout.addView(imgView);
        container.addView(layout, 0);

        // Added after the image so the label is drawn on top of it.
        if (hasLabels) {
            layout.addView(view);
        }

        if (isEditable) {
            ImageView imageView = new ImageView(context);
            // The id is the page position, which is all that tells the icons apart to the shared
            // pageClickListener.
            imageView.setId(position);

            int itemPixels = DensityUtils.toPixels(30, context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemPixels, itemPixels, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // Offsets are 2.5 and 6.5 times 24dp, that is 60dp and 156dp, applied to the icon's
            // top-centre placement.
            layoutParams.setMargins((int) (pixels * 2.5), (int) (pixels * 6.5), 0, 0);
            imageView.setLayoutParams(layoutParams);
            Drawable drawable = ColorUtils.getDrawable(context, R.drawable.shape_circle_full);
            // mutate gives this icon its own drawable state, so the colorPrimary filter does not
            // tint other uses of the circle shape.
            drawable.mutate().setColorFilter(ColorUtils.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            Bitmap pencilBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mode_edit_black_48dp);
            imageView.setBackground(drawable);
            imageView.setImageBitmap(pencilBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            int drawablePadding = DensityUtils.toPixels(5, context);
            imageView.setPadding(drawablePadding, drawablePadding, drawablePadding, drawablePadding);
            imageView.setOnClickListener(pageClickListener);
            layout.addView(imageView);
            editIcons.add(imageView);
        }

        // Position-to-layout map read by b.
        layoutsByPosition.append(position, layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The layout is found by position, not by the object argument; an unknown position leaves
        // the container unchanged.
        FrameLayout view = layoutsByPosition.get(position);
        if (view != null) {
            layoutsByPosition.remove(position);
            recycledLayouts.add(view);
            container.removeView(view);
        }
    }

    /**
     * Applies to every icon ever added to editIcons.
     */
    public void setEditIconsVisibility(int visibility) {
        for (ImageView imageView : editIcons) {
            imageView.setVisibility(visibility);
        }
    }
}

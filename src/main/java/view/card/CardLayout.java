/*
 * Builds a card view in code. A centered container sized by CardSizer holds a vertical header and
 * body image stack, overlaid by an inset body container whose weighted frame receives the caller's
 * content. A centered progress bar, kept invisible, sits above the container. Subclasses must call
 * initCard before any getter or setContent, since until then the view fields are null and
 * setContent would throw a NullPointerException; setContent then swaps the single content view
 * inside bodyContent.
 */
package view.card;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.torrabex.CardSizer;
import app.ui.util.DensityUtils;

/**
 * The card layout.
 */
public abstract class CardLayout extends FrameLayout {

    /**
     * Card metrics.
     */
    public CardSizer cardMetrics;

    /**
     * Progress bar.
     */
    public ProgressBar progressBar;

    /**
     * Card container.
     */
    public FrameLayout cardContainer;

    /**
     * Card content.
     */
    public LinearLayout cardContent;

    /**
     * Body container.
     */
    public LinearLayout bodyContainer;

    /**
     * Header background.
     */
    public ImageView headerBackground;

    /**
     * Body background.
     */
    public ImageView bodyBackground;

    /**
     * Body content.
     */
    public FrameLayout bodyContent;

    /**
     * Content view.
     */
    public ViewGroup contentView;

    /**
     * Creates an instance of CardLayout.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes card UI.
     *
     * @param bodyBackgroundDrawable the background drawable
     */
    public void initCard(Drawable bodyBackgroundDrawable) {
        // In the layout editor's edit mode a CardSizer is built from the context instead of being
        // taken from the App component.
        if (isInEditMode()) {
            cardMetrics = new CardSizer(getContext());
        } else {
            cardMetrics = App.getComponent().getTicketSizeService();
        }

        // Create progress bar.
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        int progressBarDimen = DensityUtils.toPixels(60.0F, getContext());
        LayoutParams params = new LayoutParams(progressBarDimen, progressBarDimen);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        setForegroundGravity(Gravity.CENTER);

        // Create card container.
        cardContainer = new FrameLayout(getContext());
        // The card is as wide as the scaled screen width and as tall as the cover height; the
        // header and body heights below are derived from these same metrics.
        params = new LayoutParams(cardMetrics.scale(cardMetrics.getScreenWidth()), cardMetrics.getCoverHeight());
        params.gravity = Gravity.CENTER;
        cardContainer.setLayoutParams(params);

        // Create background views.
        cardContent = new LinearLayout(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cardContent.setOrientation(LinearLayout.VERTICAL);
        cardContent.setGravity(Gravity.CENTER);
        cardContent.setLayoutParams(params);

        headerBackground = new ImageView(getContext());
        headerBackground.setImageDrawable(getResources().getDrawable(R.drawable.card_header_background));
        headerBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cardMetrics.getCardGap());
        headerBackground.setLayoutParams(linearLayoutParams);

        bodyBackground = new ImageView(getContext());
        bodyBackground.setImageDrawable(bodyBackgroundDrawable);
        bodyBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        int bodyHeight = cardMetrics.getCoverHeight();
        // MATCH_PARENT is the negative constant -1, so subtracting the gap from it would give a
        // different negative number that is no valid height; only a real pixel height is reduced.
        // With a cover height of 400 and a gap of 40 the body gets 360, and header 40 plus body
        // 360 fill the 400-pixel container.
        if (bodyHeight != LayoutParams.MATCH_PARENT) {
            bodyHeight -= cardMetrics.getCardGap();
        }
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bodyHeight);
        bodyBackground.setLayoutParams(linearLayoutParams);
        cardContent.addView(headerBackground);
        cardContent.addView(bodyBackground);

        // Create body view
        bodyContainer = new LinearLayout(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        bodyContainer.setGravity(Gravity.CENTER);
        // Margins are fixed fractions of the screen width, truncated to int: for a 720-pixel width
        // the sides get 24, the top 23 and the bottom 31.
        int bodyMarginHorizontal = (int) (0.033333335f * cardMetrics.getScreenWidth());
        int bodyMarginTop = (int) (0.03263889f * cardMetrics.getScreenWidth());
        int bodyMarginBottom = (int) (0.043055557f * cardMetrics.getScreenWidth());
        params.setMargins(bodyMarginHorizontal, bodyMarginTop, bodyMarginHorizontal, bodyMarginBottom);
        bodyContainer.setLayoutParams(params);

        bodyContent = new FrameLayout(getContext());
        // Zero height with weight 1 makes bodyContent take all vertical space left in
        // bodyContainer.
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        bodyContent.setLayoutParams(linearLayoutParams);
        // The LayoutTransition animates the removal and addition of views that setContent
        // performs.
        bodyContent.setLayoutTransition(new LayoutTransition());
        bodyContainer.addView(bodyContent);

        // Add subviews.
        cardContainer.addView(cardContent);
        // Added after cardContent, so the body container is drawn over the background images.
        cardContainer.addView(bodyContainer);
        addView(cardContainer);
        // The progress bar is added last so it draws above the card; INVISIBLE hides it but keeps
        // it laid out, while edit mode below removes it from layout with GONE.
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar);

        // Define progress bar visibility.
        if (isInEditMode()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public ImageView getBodyBackground() {
        return bodyBackground;
    }

    public FrameLayout getBodyContent() {
        return bodyContent;
    }

    public FrameLayout getCardContainer() {
        return cardContainer;
    }

    public View getContentView() {
        return contentView;
    }

    public ImageView getHeaderBackground() {
        return headerBackground;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Sets the content view.
     *
     * @param contentView the content view
     */
    public void setContent(ViewGroup contentView) {
        // Clears the previous content first so bodyContent holds only the new view; this needs
        // initCard to have run, since bodyContent is null before then.
        bodyContent.removeAllViews();
        this.contentView = contentView;
        bodyContent.addView(contentView);
    }

}

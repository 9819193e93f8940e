/*
 * Builds the whole view tree of one season-ticket card in code and lets callers fill it and
 * restyle it by validity state. The constructor creates each child through a private factory, in
 * an order that matters because later factories read fields set by earlier ones, and then stacks
 * them vertically. Callers then push data through the setters: photo, QR code, ticket code, dates
 * and future tickets. setValidity recolours the text, the current-ticket outline and the renew
 * button, and shows or hides the status message. Sizes mostly scale with the screen width that
 * CardSizer reports.
 */
package abo.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.torrabex.CardSizer;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;
import ch.dravitor.mobile.android.ui.cards.torrabex.QrCodeImageView;
import ch.dravitor.mobile.android.ui.cards.torrabex.TwoRowsView;

import app.ui.util.ColorUtils;
import app.ui.util.DateFormats;
import app.ui.util.DensityUtils;
import app.ui.util.EnumSetUtils;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Built only in code from a Context, so there is no XML inflation constructor.
 */
@SuppressLint("ViewConstructor")
public class TorraBexLayout extends LinearLayout {

    /**
     * Kept from the constructor and used by every factory to inflate layouts and create views.
     */
    public final Context   context;
    /**
     * Gives the screen width and the small spacing unit that set most paddings, margins and text
     * sizes; set by loadResources before any other use.
     */
    public       CardSizer metrics;

    public       ViewGroup header;
    public       Button    aboShopButton;

    /**
     * Shown when the validity timer is not running; the timer's tick listener and setTimer switch
     * between the two views.
     */
    public       TextView  lastCheckTextView;
    public       Chronometer validityTimer;
    public       TextView ticketCode;

    public ConstraintLayout userPhotoLayout;
    public QrCodeImageView qrCodeImage;
    public ImageView userPhoto;
    public ViewGroup photoContainer;
    public ViewGroup userPhotoInfo;

    public TextView validityPeriod;
    public TextView validityMessage;
    public TwoRowsView personalInfoView;

    public ImageView    alertBell;
    /**
     * One LayoutParams instance shared by lastCheckTextView and validityTimer, so changing it
     * affects both views.
     */
    public LinearLayout.LayoutParams textParams;
    public LinearLayout ticketsContainer;
    public ImageView    ticketClassImage;
    /**
     * Holds the current-ticket box, whose background setValidity casts to GradientDrawable to
     * recolour its fill and stroke.
     */
    public LinearLayout validityOutline;
    public Button       renewButton;
    public LinearLayout renewContainer;
    /**
     * Read only by setValidity, which shows the matching message when this is true and the card is
     * in the plain valid (green) state.
     */
    public boolean      freizeitAbo;

    public TorraBexLayout(Context context) {
        super(context);
        this.freizeitAbo = false;

        this.context = context;
        // Must run first, since every factory below reads metrics. Example bottom padding: a
        // screen width of 1080 gives 1080 * 2.5 / 120 = 22.5, cast to 22 px.
        loadResources();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPadding(0, 0, 0, (int) (metrics.getScreenWidth() * (2.5f / 120.0f)));
        setOrientation(LinearLayout.VERTICAL);

        // The shop button is looked up inside the header, so the header must exist before
        // aboShopButton() runs.
        header = aboHeader();    // title of the card
        aboShopButton = aboShopButton();
        // Must be created before createLastCheckTextView and createValidityTimer, which both
        // attach it.
        textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
        textParams.bottomMargin = metrics.getSmallUnit() / 3;
        // Created before ticketCode(), which writes sample text into it in edit mode.
        lastCheckTextView = createLastCheckTextView();
        validityTimer = createValidityTimer();
        userPhotoLayout = createUserPhotoLayout();
        alertBell = createBell();
        // Created before ticketsContainer(), which adds this message as the first child of the
        // current-ticket box.
        validityMessage = validityMessage();
        ticketCode = ticketCode();
        personalInfoView = personalInfo();
        ticketsContainer = ticketsContainer();
        renewContainer = renewContainer();

        // A one-dp line inset by the card's outer margin, placed between the header and the status
        // text.
        View topSeparator = new View(context);
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(1f, context)
        );
        int separatorMargin = (int) getResources().getDimension(R.dimen.card_outer_margin);
        separatorLayoutParams.setMarginStart(separatorMargin);
        separatorLayoutParams.setMarginEnd(separatorMargin);

        topSeparator.setLayoutParams(separatorLayoutParams);
        topSeparator.setBackgroundColor(ColorUtils.getColor(context, R.color.section_separator));

        // The order of these calls is the top-to-bottom order on screen.
        addView(header);
        addView(topSeparator);
        addView(lastCheckTextView);
        addView(validityTimer);
        addView(userPhotoLayout);
        addView(alertBell);
        addView(ticketCode);
        addView(personalInfoView);
        addView(ticketsContainer);
        addView(renewContainer);
    }

    /**
     * In the layout editor the app component is not available, so a locally built CardSizer stands
     * in for it; at runtime the shared ticket-size service from the component is used.
     */
    private void loadResources() {
        if (isInEditMode())
            metrics = new CardSizer(context);
        else
            metrics = App.getComponent().getTicketSizeService();
    }

    /**
     * Builds a horizontal row holding the renew button, inflated from a layout resource without
     * being attached to its parent. The row starts hidden, and setValidity shows it only for
     * RENEWABLE states.
     */
    private LinearLayout renewContainer() {
        renewButton = (Button) LayoutInflater.from(context).inflate(R.layout.button_renew, renewContainer, false);

        LinearLayout renewContainer = new LinearLayout(context);
        renewContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 48f
        ));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        layoutParams.gravity = Gravity.TOP;
        renewButton.setLayoutParams(layoutParams);
        renewButton.setText(R.string.renew_button_top);

        // The margins are set on the params object after it was attached to the button, which
        // works because the button holds that same object.
        int outerMargin = (int) getResources().getDimension(R.dimen.card_outer_margin);
        layoutParams.setMargins(outerMargin, 0, outerMargin, 0);
        renewContainer.addView(renewButton);
        renewContainer.setVisibility(GONE);

        return renewContainer;
    }

    /**
     * Builds the tickets area. Its first and only child is the current-ticket box, with the status
     * message above an inflated info row, and setFutureTickets relies on that single child. It
     * also fills the validityPeriod and ticketClassImage fields with views from the row.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private LinearLayout ticketsContainer() {
        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 17f
        );

        LinearLayout ticketsContainer = new LinearLayout(context);
        ticketsContainer.setOrientation(LinearLayout.VERTICAL);
        ticketsContainer.setLayoutParams(layoutParams);

        LinearLayout verticalTicketLayout = new LinearLayout(context);
        LinearLayout.LayoutParams vtlViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0f
        );
        verticalTicketLayout.setBackground(getResources().getDrawable(R.drawable.current_abo_validity_outline));
        verticalTicketLayout.setOrientation(LinearLayout.VERTICAL);
        verticalTicketLayout.setLayoutParams(vtlViewParams);
        int outerMargin = (int) getResources().getDimension(R.dimen.card_outer_margin);
        vtlViewParams.setMargins(outerMargin, 0, outerMargin, 0);

        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_current_ticket_info, ticketsContainer, false);

        // Padding is 16/600 of the screen width, so a width of 1080 gives 28.8, cast to 28 px.
        int padding = (int) (metrics.getScreenWidth() * (16.0 / 600.0));
        relativeLayout.setPadding(padding, padding, padding, padding);

        validityPeriod = validityPeriodView(relativeLayout, false);
        ticketClassImage = findTicketClassImage(relativeLayout, false);

        verticalTicketLayout.addView(validityMessage);
        verticalTicketLayout.addView(relativeLayout);
        this.validityOutline = verticalTicketLayout;

        ticketsContainer.addView(verticalTicketLayout);

        return ticketsContainer;
    }

    /**
     * Finds an image view inside a RelativeLayout and scales its left margin and square size
     * against a 375-unit reference width. On a screen 1080 wide, size 24 gives 24 / 375 * 1080 =
     * 69.12, cast to 69 px, and left 10 gives 28 px. The view's params must be
     * RelativeLayout.LayoutParams or the cast fails.
     */
    public final ImageView scaleImageView(ViewGroup viewing, int id, float size, float left) {
        ImageView view = viewing.findViewById(id);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins((int) (left / 375.0 * metrics.getScreenWidth()), 0, 0, 0);
        layoutParams.width = layoutParams.height = (int) (size / 375.0 * metrics.getScreenWidth());
        return view;
    }

    /**
     * Picks the smaller 20-unit icon for a future-ticket row and the 24-unit one for the current
     * ticket; both get a 10-unit left margin.
     */
    public final ImageView findTicketClassImage(ViewGroup viewing, boolean future) {
        if (future)
            return scaleImageView(viewing, R.id.futureTicketClass, 20f, 10f);
        return scaleImageView(viewing, R.id.ticketClass, 24f, 10f);
    }

    /**
     * Inflates the QR code and photo block and caches its child views in fields. A placeholder
     * profile image is shown until setUserPhoto supplies a real one.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private ConstraintLayout createUserPhotoLayout() {
        ConstraintLayout userPhotoLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.abo_qr_code_user_image, this, false);
        qrCodeImage = userPhotoLayout.findViewById(R.id.qrCodeImageView);
        photoContainer = userPhotoLayout.findViewById(R.id.userPhotoContainer);
        userPhotoInfo = userPhotoLayout.findViewById(R.id.userPhotoInfo);
        userPhoto = userPhotoLayout.findViewById(R.id.userPhoto);
        userPhoto.setImageResource(R.drawable.example_photo_profile);
        return userPhotoLayout;
    }

    /**
     * The bell bitmap is decoded once here with padding of twice the small unit, and the bell
     * stays hidden because nothing in this class makes it visible.
     */
    private ImageView createBell() {
        ImageView alertBell = new ImageView(context);
        int padding = metrics.getSmallUnit();
        Bitmap bellImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_ticket_alert_bell);
        alertBell.setImageBitmap(bellImage);
        alertBell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        alertBell.setAdjustViewBounds(true);
        alertBell.setPadding(2 * padding, 2 * padding, 2 * padding, 2 * padding);
        alertBell.setVisibility(GONE);
        return alertBell;
    }

    /**
     * Bold centred status line, hidden at first; setValidity sets its text and visibility for each
     * state.
     */
    private TextView validityMessage() {
        TextView validityMessage = new TextView(context);
        LayoutParams messageParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);
        // Top margin is 16/600 of the screen width, the same ratio used for the ticket row
        // padding.
        messageParams.topMargin = (int) (metrics.getScreenWidth() * (16f / 600f));
        validityMessage.setLayoutParams(messageParams);
        validityMessage.setText(R.string.invalid_season_ticket);
        validityMessage.setTypeface(Typeface.DEFAULT_BOLD);
        metrics.applyTextSize(validityMessage, CardSizer.TextElement.VALIDITY);
        validityMessage.setTextColor(getResources().getColor(R.color.black));
        validityMessage.setGravity(Gravity.CENTER);
        validityMessage.setVisibility(GONE);
        return validityMessage;
    }

    /**
     * Chronometer that counts up from a base time given to setTimer. It starts hidden and uses the
     * shared textParams.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private Chronometer createValidityTimer() {
        Chronometer validityTimer = new Chronometer(context);
        validityTimer.setLayoutParams(textParams);
        int padding = metrics.getSmallUnit();
        validityTimer.setPadding(0, padding, 0, padding / 2);
        validityTimer.setGravity(Gravity.CENTER);
        validityTimer.setTextColor(ColorUtils.getColor(context, R.color.brand));
        metrics.applyTextSize(validityTimer, CardSizer.TextElement.LAST_CHECK);
        validityTimer.setLines(1);
        validityTimer.setEllipsize(TextUtils.TruncateAt.END);
        // Chronometer puts the elapsed time where %s appears, so the result reads as the resource
        // text followed by a space and the running time.
        validityTimer.setFormat(context.getResources().getString(R.string.abo_valid_since_timer)+" %s");

        // after two minutes the last check text replaces the timer
        validityTimer.setOnChronometerTickListener(chronometer -> {
            // The base is in the elapsedRealtime clock, the same clock used for finishTime, so the
            // difference is the time elapsed since the base.
            long startTime = chronometer.getBase();
            long finishTime = SystemClock.elapsedRealtime();
            long runningTime = finishTime - startTime;
            // The limit of 119999 ms is 1 ms short of 120000, so the switch happens on the first
            // tick at or after that point. stop() ends further ticks.
            if (runningTime >= 119999L) {
                lastCheckTextView.setVisibility(VISIBLE);
                chronometer.setVisibility(GONE);
                chronometer.stop();
            }
        });
        validityTimer.setVisibility(GONE);
        return validityTimer;

    }

    /**
     * Centred text for the ticket code, styled with a fixed dimension rather than the CardSizer
     * text sizes.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private TextView ticketCode() {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams ticketTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 0f);

        int padding = metrics.getSmallUnit();
        // Integer arithmetic gives a small negative margin that pulls the code up toward the view
        // above. For a unit of 12 this is -12 + 6 + 3 = -3 px.
        ticketTextParams.topMargin = -padding + padding / 2 + padding / 4;
        ticketTextParams.bottomMargin = 0;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.vialibre_small_text));
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(ticketTextParams);
        // Letter spacing is in ems and is width / 3750, so a width of 1080 gives about 0.288 em.
        float letterSpacing = metrics.getScreenWidth() * 0.00026666667f;
        textView.setLetterSpacing(letterSpacing);

        // Sample text, only for the layout editor preview; at runtime the setters fill these
        // views.
        if (isInEditMode()) {
            lastCheckTextView.setText("22:00");
            textView.setText("438102038954934");
        }

        return textView;
    }

    /**
     * One-line centred text in the valid colour, with top padding of 1.2 small units under integer
     * division: a unit of 10 gives 12 px.
     */
    private TextView createLastCheckTextView() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        int padding = metrics.getSmallUnit();
        textView.setPadding(0, padding + padding / 5, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ColorUtils.getColor(context, R.color.abo_valid_color_primary));
        metrics.applyTextSize(textView, CardSizer.TextElement.LAST_CHECK);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Needs the header to be inflated already. The lookup returns null if the header layout has no
     * view with this id.
     */
    private Button aboShopButton() {
        Button normal = (Button) header.findViewById(R.id.aboShopButton);
        return normal;
    }

    /**
     * Inflated with this layout as parent for its params but not attached; the constructor adds it
     * with addView.
     */
    private RelativeLayout aboHeader() {
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.abo_header, this, false);
        return header;
    }

    /**
     * Two-row personal info view with the card's outer side margins. Its top and bottom margins
     * are a quarter of the small unit under integer division, so 12 gives 3 px.
     */
    private TwoRowsView personalInfo() {
        TwoRowsView view = new TwoRowsView(context);
        LinearLayout.LayoutParams infoTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 17f);
        view.setGravity(Gravity.CENTER);
        infoTextParams.topMargin = infoTextParams.bottomMargin = (int) (metrics.getSmallUnit() / 2 / 2);
        int outerMargin = (int) getResources().getDimension(R.dimen.card_outer_margin);
        infoTextParams.leftMargin = infoTextParams.rightMargin = outerMargin;
        view.setLayoutParams(infoTextParams);
        view.setPadding(0, 0, 0, 0);
        return view;
    }

    /**
     * Finds the validity-period text in a ticket row and styles it. Future rows get the small size
     * and a regular face, while the current row gets the normal size in bold. The size is a pixel
     * dimension, so it is applied with COMPLEX_UNIT_PX.
     */
    public final TextView validityPeriodView(ViewGroup viewing, boolean future) {
        Typeface boldTypeface;
        int id;
        float size;
        if (future){
            size = getResources().getDimension(R.dimen.abo_small_text);
            id = R.id.futureValidityPeriod;
            boldTypeface = Typeface.DEFAULT;
        }
        else{
            size = getResources().getDimension(R.dimen.abo_normal_text);
            id = R.id.validityPeriod;
            boldTypeface = Typeface.DEFAULT_BOLD;
        }
        TextView textView = viewing.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTypeface(boldTypeface);
        return textView;
    }

    /**
     * Resolves the colour resource again for each view passed in; an empty argument list does
     * nothing.
     */
    public final void setTextColorRes(int color, TextView... text) {
        for (TextView element : text) element.setTextColor(ColorUtils.getColor(getContext(), color));
    }

    public Button getAboShopButton() {
        return aboShopButton;
    }

    public TextView getLastCheckTextView() {
        return lastCheckTextView;
    }

    public TwoRowsView getPersonalInfoView() {
        return personalInfoView;
    }

    public void setAboShopButtonClickListener(OnClickListener listener) {
        aboShopButton.setOnClickListener(listener);
    }

    public void setPhotoContainerClickListener(OnClickListener listener) {
        photoContainer.setOnClickListener(listener);
    }

    public void setRenewButtonClickListener(OnClickListener listener) {
        renewButton.setOnClickListener(listener);
    }

    public void setQrCodeString(String qrCodeString) {
        qrCodeImage.setQrCodeString(qrCodeString);
    }

    public void setQrCodeBitmap(Bitmap qrCodeBitmap) {
        qrCodeImage.setQrCodeBitmap(qrCodeBitmap);
    }

    /**
     * Static entry used by setImage's callback to reach the private setUserPhoto(Bitmap) overload
     * of this layout.
     */
    public static void postUserPhoto(TorraBexLayout layout, Bitmap bitmap){
        layout.setUserPhoto(bitmap);
    }

    /**
     * Takes a Base64 string; decoding runs off the caller's thread through setImage, so the photo
     * changes later.
     */
    public void setUserPhoto(String photoString) {
        setImage(photoString);
    }

    /**
     * Base64.DEFAULT decoding, then BitmapFactory over the full byte array.
     */
    public static Bitmap decodeBase64Bitmap(String photoString) throws Exception{
        byte[] decodedString = Base64.decode(photoString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    /**
     * Decoding runs on the shared executor. Base64.decode throws on malformed input, which reaches
     * onFailure and leaves the current photo. Bytes that are not an image make BitmapFactory return
     * null, which onSuccess still passes on.
     */
    private void setImage(String photoString){
        ListeningExecutorBase executorBase = App.getComponent().getDispatcher();
        Callable decodeTask = () -> decodeBase64Bitmap(photoString);
        ListeningExecutorService executor = executorBase.executor;
        HandlerFactory handlerFactory = executorBase.handlerFactory;
        ListenableFuture future = executor.submit(decodeTask);
        new ChainedFuture<>(future, executor, handlerFactory).addListener(new FutureCallback() {
            @Override
            public void onSuccess(Object result) {
                postUserPhoto(TorraBexLayout.this, (Bitmap) result);
            }

            @Override
            public void onFailure(Throwable t) {
                // the current photo stays when decoding fails
            }
        });
    }

    /**
     * Plain text setter; whether the text is visible depends on the timer state and setValidity.
     */
    public void setLastCheck(String lastCheckStringHolder) {
        lastCheckTextView.setText(lastCheckStringHolder);
    }

    /**
     * Only FIRST and SECOND change the icon; any other slot leaves the current image as it is.
     */
    public void setCurrentTicketClass(Subscription.Slot            ticketClass){
        ImageView iv = ticketClassImage;
        if (ticketClass == Subscription.Slot.FIRST)
            iv.setImageResource(R.drawable.ic_first_class);
        else if (ticketClass == Subscription.Slot.SECOND)
            iv.setImageResource(R.drawable.ic_second_class);
    }


    public void setFreizeitAbo(boolean free){
        this.freizeitAbo = free;
    }


    /**
     * Writes "start – end" with both dates in the same DateFormats format; both dates are
     * formatted directly, with no null check.
     */
    public void setValidityDates(TextView textView, Date startDate, Date endDate) {
        String beginDateString     = DateFormats.dateFormat.get().format(startDate);
        String expirationDateString = DateFormats.dateFormat.get().format(endDate);
        textView.setText(TextUtils.concat(TextUtils.concat(beginDateString, " – "), expirationDateString));
    }

    /**
     * Adds one box of future-ticket rows below the current-ticket box. It runs only for a
     * non-empty list and only while the container still has just its one initial child. After the
     * first successful call, later calls add nothing, whatever their list.
     */
    public void setFutureTickets(List<DetailedPurchase> futureTickets){
        if (futureTickets != null && futureTickets.size() > 0)
            if (ticketsContainer.getChildCount() == 1){
                LinearLayout ticketsContainer = this.ticketsContainer;
                LinearLayout futureTicketsLayout = new LinearLayout(context);
                LinearLayout.LayoutParams ftlViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
                futureTicketsLayout.setBackground(getResources().getDrawable(R.drawable.future_abo_validity_outline));
                futureTicketsLayout.setOrientation(VERTICAL);
                futureTicketsLayout.setLayoutParams(ftlViewParams);
                int outerMargin = (int) getResources().getDimension(R.dimen.card_outer_margin);
                // The box has no left padding; its top, right and bottom padding are 16/600 of the
                // screen width, for example 28 px at a width of 1080.
                int padding = (int) (metrics.getScreenWidth() * (16.0 / 600.0));
                ftlViewParams.setMargins(outerMargin, 0, outerMargin, 0);
                futureTicketsLayout.setPadding(0, padding, padding, padding);

                futureTicketsLayout.removeAllViews();

                // One inflated row per purchase, in list order, each showing its subscription's
                // start and end dates and a class icon for FIRST or SECOND.
                for (DetailedPurchase futureTicket : futureTickets){
                    RelativeLayout ticketInfoLayout = (RelativeLayout) LayoutInflater.from(context)
                            .inflate(R.layout.item_future_ticket_info, futureTicketsLayout, false);
                    // Row padding is 8/600 of the width, half the outer box's ratio: 14 px at a
                    // width of 1080.
                    int combinedPadding = (int) (metrics.getScreenWidth() * (8.0 / 600.0));
                    ticketInfoLayout.setPadding(0, combinedPadding, 0, combinedPadding);

                    View validityPeriodView = validityPeriodView(ticketInfoLayout, true);
                    setValidityDates((TextView) validityPeriodView, futureTicket.subscription.startDate, futureTicket.subscription.endDate);
                    ImageView ticketClass = findTicketClassImage(ticketInfoLayout, true);
                    if (futureTicket.subscription.slot == Subscription.Slot.FIRST) {
                        ticketClass.setImageResource(R.drawable.ic_first_class);
                    } else if (futureTicket.subscription.slot == Subscription.Slot.SECOND) {
                        ticketClass.setImageResource(R.drawable.ic_second_class);
                    }

                    futureTicketsLayout.addView(ticketInfoLayout);
                }

                ticketsContainer.addView(futureTicketsLayout);
            }
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode.setText(ticketCode);
    }

    /**
     * -1 means no timer. Otherwise the timer shows only while now lies strictly after the base and
     * before base + 119999 ms. Example: a base 30 s in the past shows the timer counting from
     * 00:30. Outside that window nothing changes, so whichever view was visible stays visible.
     */
    public void setTimer(long timerBase){
        if (timerBase != -1 && SystemClock.elapsedRealtime() < timerBase + 119999L &&
            SystemClock.elapsedRealtime() > timerBase){
            validityTimer.setVisibility(VISIBLE);
            lastCheckTextView.setVisibility(GONE);
            validityTimer.setBase(timerBase);
            validityTimer.start();
        }
    }

    /**
     * Restyles the card for a set of validity states. The first matching case wins: INVALID, then
     * FUTURE_VALID, then NOT_CONFIRMED_ADDRESS or NOT_SYNCED without RENEWABLE, then the green
     * valid case. After that come the RENEWABLE, FUTURE_VALID and freizeitAbo blocks, which can
     * override the message visibility set by that branch, so their order matters.
     */
    public void setValidity(EnumSet<TorraBexView.ValidityState> state) {
        personalInfoView.setValidity(state);
        qrCodeImage.setValidity(state);
        // The default stroke is width / 750, so a width of 1080 gives 1.44, cast to 1 px. Only the
        // INVALID branch replaces it, with 1 dp.
        double borderSize = (isInEditMode() ? new CardSizer(getContext()) : App.getComponent().getTicketSizeService()).getScreenWidth()
                * 0.0013333333333333333;
        // set only when the valid (green) outline is shown
        boolean showsValidState = false;
        // Invalid wins over every other flag. validityPeriod is not in this list, so it keeps its
        // previous colour.
        if (EnumSetUtils.containsAny(state, TorraBexView.ValidityState.INVALID)){
            setTextColorRes(R.color.abo_invalid_text, lastCheckTextView, ticketCode, personalInfoView.getTextViewTop(),
                    personalInfoView.getBottomTextView());
            int overlayColor = getResources().getColor(R.color.white);
            int borderColor = getResources().getColor(R.color.brand);
            borderSize = DensityUtils.dpToPx(1f, getContext());

            validityMessage.setText(R.string.expired_season_ticket);
            validityMessage.setVisibility(VISIBLE);

            // The faded photo is reset to full opacity only in the non-RENEWABLE path below, so
            // INVALID together with RENEWABLE keeps it at 0.2.
            userPhoto.setAlpha(0.2f);

            ((GradientDrawable) validityOutline.getBackground()).setColor(overlayColor);
            ((GradientDrawable) validityOutline.getBackground()).setStroke((int) borderSize, borderColor);
        } else if (EnumSetUtils.containsAll(state, TorraBexView.ValidityState.FUTURE_VALID)){
            // Blue styling for a ticket that is not yet valid; the message text is left unchanged
            // here, and the FUTURE_VALID block below makes it visible.
            setTextColorRes(R.color.abo_valid_color_primary, validityPeriod, lastCheckTextView, ticketCode, personalInfoView.getTextViewTop(),
                    personalInfoView.getBottomTextView());
            int overlayColor = getResources().getColor(R.color.light_blue);
            int borderColor = getResources().getColor(R.color.blue);

            ((GradientDrawable) validityOutline.getBackground()).setColor(overlayColor);
            ((GradientDrawable) validityOutline.getBackground()).setStroke((int) borderSize, borderColor);
        } else if (EnumSetUtils.containsAny(state, TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS, TorraBexView.ValidityState.NOT_SYNCED)
                && !EnumSetUtils.containsAny(state, TorraBexView.ValidityState.RENEWABLE)){
            // Only an unconfirmed address shows the review message; NOT_SYNCED alone keeps the
            // yellow outline with no message change.
            if (EnumSetUtils.containsAll(state, TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS)){
                validityMessage.setText(R.string.info_being_reviewed);
                validityMessage.setVisibility(VISIBLE);
            }


            setTextColorRes(R.color.abo_valid_color_primary, validityPeriod, lastCheckTextView, ticketCode, personalInfoView.getTextViewTop(),
                    personalInfoView.getBottomTextView());
            int overlayColor = getResources().getColor(R.color.light_yellow);
            int borderColor = getResources().getColor(R.color.yellow);

            ((GradientDrawable) validityOutline.getBackground()).setColor(overlayColor);
            ((GradientDrawable) validityOutline.getBackground()).setStroke((int) borderSize, borderColor);
        } else {
            // The green fallback also covers an empty set. It is the only case that sets
            // showsValidState and hides the message.
            setTextColorRes(R.color.abo_valid_color_primary, validityPeriod, lastCheckTextView, ticketCode, personalInfoView.getTextViewTop(),
                    personalInfoView.getBottomTextView());
            int overlayColor = getResources().getColor(R.color.light_green);
            int borderColor = getResources().getColor(R.color.green);
            showsValidState = true;
            validityMessage.setVisibility(GONE);

            ((GradientDrawable) validityOutline.getBackground()).setColor(overlayColor);
            ((GradientDrawable) validityOutline.getBackground()).setStroke((int) borderSize, borderColor);


        }
        // A valid, renewable ticket gets the outlined button and no status message. Any other
        // renewable state gets the filled button and keeps its message.
        if (EnumSetUtils.containsAny(state, TorraBexView.ValidityState.RENEWABLE)){
            if (EnumSetUtils.containsAll(state, TorraBexView.ValidityState.VALID)){
                renewButton.setBackground(getResources().getDrawable(R.drawable.button_outlined_background));
                renewButton.setTextColor(getResources().getColor(R.color.brand));
                validityMessage.setVisibility(GONE);
            }
            else {
                renewButton.setBackground(getResources().getDrawable(R.drawable.button_rounded_background));
                renewButton.setTextColor(getResources().getColor(R.color.white));
            }

            renewContainer.setVisibility(VISIBLE);
        }
        else {
            renewContainer.setVisibility(GONE);
            // Restores the photo opacity that the INVALID branch may have lowered.
            userPhoto.setAlpha(1.0f);
        }

        // For any future-valid state, the ticket code and timer are hidden and the message and
        // last-check text are shown, whatever the branches above set.
        if (EnumSetUtils.containsAny(state, TorraBexView.ValidityState.FUTURE_VALID)){
            ticketCode.setVisibility(GONE);
            validityMessage.setVisibility(VISIBLE);
            validityTimer.setVisibility(GONE);
            lastCheckTextView.setVisibility(VISIBLE);

        }

        // Runs last, so in the green state with the flag set its text replaces whatever the
        // message held and the message becomes visible.
        if (freizeitAbo && showsValidState){
            validityMessage.setVisibility(VISIBLE);
            validityMessage.setText(R.string.freitzyt_abo_description);
        }
    }


    /**
     * Hides the info placeholder and shows the photo view. A null bitmap from failed image
     * decoding still does this, leaving the photo view empty.
     */
    private void setUserPhoto(Bitmap bitmap) {
        userPhoto.setImageBitmap(bitmap);
        userPhotoInfo.setVisibility(GONE);
        userPhoto.setVisibility(VISIBLE);
    }

    /**
     * The QR container always gets the listener. The photo container gets it only if it has none
     * yet, so a listener set earlier through setPhotoContainerClickListener is kept.
     */
    public void setShowSelfieAndQrCodeClickListener(OnClickListener listener) {
        userPhotoLayout.findViewById(R.id.qrCodeContainer).setOnClickListener(listener);
        if (!photoContainer.hasOnClickListeners()){
            photoContainer.setOnClickListener(listener);
        }
    }
}

/*
 * Builds the onboarding screen in code and routes its buttons. onViewCreated inflates the content
 * layout and places it in a card-like stack of header, body and footer links, sized from CardSizer
 * values and the screen height. It also fills a three-page image pager and its dot indicator, and
 * sets HTML-styled action labels. The fragment is the click listener for every button, and onClick
 * sends each id to another screen, to login validation or to ordering. Some buttons depend on
 * stored preference flags and device pairing. OnboardingPageListener reads the public
 * pageIndicator field to keep the dots in step with the pager.
 */
package app.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.base.view.PageIndicatorView;
import ch.dravitor.mobile.android.ui.identify.IdentifyOptionsActivity;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import app.device2.DeviceService;
import app.customer.serializer.CustomerStorage;
import app.billing.store.PurchaseStore;
import app.torrabex.CardSizer;
import app.inject.annotation.Inject;
import app.ui.base.BaseFragment;
import app.ui.util.ColorUtils;
import app.validation.ValidationLauncher;
import f.b.a.a.k.j.version.VersionTriple;

import java.util.ArrayList;

public class OnboardingFragment extends BaseFragment implements View.OnClickListener {

    public static OnboardingFragment newInstance() {
        final Bundle args = new Bundle();
        final OnboardingFragment fragment = new OnboardingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled by injection and read in onViewCreated and onClick, so they must be set before the
     * view is created.
     */
    @Inject public DeviceService devicePairService;
    @Inject public CardSizer ticketSizeService;
    @Inject public CustomerStorage personalDataStorage;
    @Inject public PurchaseStore purchaseStorage;

    /**
     * Assigned in onViewCreated; pageIndicator is read by OnboardingPageListener on every page
     * change, so it must exist before the pager is swiped.
     */
    public LinearLayout contentLayout;
    public PageIndicatorView pageIndicator;
    public ViewPager imagesPager;

    /**
     * On N and later, compact mode is used and each div becomes a single line break; older
     * releases only have the one-argument form.
     */
    public final Spanned toSpanned(String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV);
        }
        return Html.fromHtml(htmlString);
    }

    /**
     * Turns the [bo]/[bc] markers in string resources into HTML bold tags for toSpanned, e.g.
     * "Scan [bo]QR[bc]" becomes "Scan <b>QR</b>"; other characters are left as they are, so markup
     * already in the string is parsed too.
     */
    public final String applyBoldTags(String text) {
        return text.replace("[bo]", "<b>").replace("[bc]", "</b>");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fagment_onboarding_action;
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.gtcButton:
                // The terms and help buttons differ only in the integer passed to
                // FragmentWrappingActivity.start.
                FragmentWrappingActivity.start(getActivity(), 2);
                break;
            case R.id.needHelpButton:
                FragmentWrappingActivity.start(getActivity(), 1);
                break;
            case R.id.onBoardingQrScanningButton:
                startActivity(new Intent(getActivity(), QrScanActivity.class));
                break;
            case R.id.onBoardingLoginButton:
                // Opens the identify options screen when the identify service reports it is
                // available; otherwise starts the stand-alone phone and PIN validation flow of
                // ValidationLauncher.
                if (App.getComponent().getIdentifyService().isAvailable()) {
                    startActivity(new Intent(getActivity(), IdentifyOptionsActivity.class));
                } else {
                    App.getComponent().getLoginAboManager().startValidation(getActivity(), ValidationLauncher.ValidationMode.STAND_ALONE);
                }
                break;
            case R.id.onBoardingNewCustomerButton:
                App.getComponent().getBuySeasonTicketManager().startOrderActivity(getActivity());
                break;
            case R.id.buyNewAboButton:
                // Ordering proceeds only when the stored flag is true; a missing key counts as
                // false, so without it the generic error dialog is shown instead.
                if (personalDataStorage.preferences.getPreferences().getBoolean("81Kamsal4", false)) {
                    App.getComponent().getBuySeasonTicketManager().startOrderActivity(getActivity());
                } else {
                    showErrorDialog(getString(R.string.error_global_title), getString(R.string.error_global_message), null);
                }
                break;
        }
    }

    /**
     * The hierarchy is built bottom-up in memory and attached to the root only at the end; the
     * root view must be a ViewGroup or the cast fails.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final ViewGroup contentView = (ViewGroup) view;
        // One size unit from CardSizer, used below for the content width and padding.
        final int smallUnit = ticketSizeService.getSmallUnit();

        final LinearLayout ll = new LinearLayout(getContext());
        // The third argument is a layout weight, which only takes effect if contentView is a
        // LinearLayout.
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                49));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        final LinearLayout ticketContainer = new LinearLayout(getContext());
        // The card column is as wide as the CardSizer icon size and as tall as its cover height;
        // header, body and footer stack inside it.
        ticketContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ticketSizeService.getIconSize(),
                ticketSizeService.getCoverHeight(),
                49));
        ticketContainer.setOrientation(LinearLayout.VERTICAL);
        ticketContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        final Context context = contentView.getContext();
        final FrameLayout topLayout = new FrameLayout(context);

        // Header height is 90% of the card gap, truncated by the cast, e.g. a gap of 105 px gives
        // 94 px.
        topLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ticketSizeService.getCardGap() * 0.9)));
        topLayout.setBackground(ColorUtils.getDrawable(getContext(), R.drawable.card_header_background));

        final FrameLayout bodyLayout = new FrameLayout(context);
        // Body height is 73% of the screen height in pixels, e.g. 2000 px gives 1460 px,
        // independent of the card column's height.
        bodyLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ticketSizeService.getIconSize(),
                (int) (ticketSizeService.context.getResources().getDisplayMetrics().heightPixels * 0.73f),
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        bodyLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.abo_body_background));

        // Content width is the icon size minus one unit on each side, e.g. 900 px with a unit of
        // 24 px gives 852 px, centred in the body.
        final FrameLayout.LayoutParams contentLayoutParams = (new FrameLayout.LayoutParams(
                ticketSizeService.getIconSize() - smallUnit * 2,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP)
        );

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against bodyLayout only to resolve layout attributes and left unattached; it is
        // added to bodyLayout further down, and its params are replaced next.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.onboarding_content, bodyLayout, false);
        contentLayout.setLayoutParams(contentLayoutParams);

        // Half a unit of padding on the left and right, a full unit at the bottom, none on top.
        contentLayout.setPadding(smallUnit / 2, 0, smallUnit / 2, smallUnit);

        imagesPager = contentLayout.findViewById(R.id.onboardingImagesViewPager);
        // Each triple holds a drawable id, a title string id and a text string id, which the
        // adapter reads as major, minor and patch.
        final ArrayList<VersionTriple> pages = new ArrayList<>(3);
        pages.add(new VersionTriple(R.drawable.onboarding_1, R.string.onboarding_1_title, R.string.onboarding_1_text));
        pages.add(new VersionTriple(R.drawable.onboarding_2, R.string.onboarding_2_title, R.string.onboarding_2_text));
        pages.add(new VersionTriple(R.drawable.onboarding_3, R.string.onboarding_3_title, R.string.onboarding_3_text));
        final OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(getContext(), pages);
        imagesPager.setAdapter(pagerAdapter);

        pageIndicator = contentLayout.findViewById(R.id.pageIndicatorLayout);
        // The dot count is taken from the adapter, so it always matches the number of pages (three
        // here).
        pageIndicator.setNumberOfPages(imagesPager.getAdapter().getCount());
        imagesPager.addOnPageChangeListener(new OnboardingPageListener(this));

        // Each action label goes the same way: string resource, bold markers to HTML, then a
        // Spanned for the TextView.
        String onBoardingQrScanningActionNameText = applyBoldTags(getString(R.string.qr_code_ticket_login));
        ((TextView) contentLayout.findViewById(R.id.onBoardingQrScanningActionNameTextView))
                .setText(toSpanned(onBoardingQrScanningActionNameText));

        String onboardingLoginActionActionNameText = applyBoldTags(getString(R.string.login_to_existing_u_abo_account));
        ((TextView) contentLayout.findViewById(R.id.onboardingLoginActionNameTextView))
                .setText(toSpanned(onboardingLoginActionActionNameText));

        String onboardingNewCustomerActionActionNameText = applyBoldTags(getString(R.string.new_customer_uabo));
        ((TextView) contentLayout.findViewById(R.id.onboardingNewCustomerActionNameTextView))
                .setText(toSpanned(onboardingNewCustomerActionActionNameText));

        View buttonSeparatorBottom = contentLayout.findViewById(R.id.buttonSeparatorBottom);
        LinearLayout contentTopSection = contentLayout.findViewById(R.id.contentTopSection);
        LinearLayout contentBottomSection = contentLayout.findViewById(R.id.contentBottomSection);

        final LinearLayout onBoardingQrScanningButton =
                contentLayout.findViewById(R.id.onBoardingQrScanningButton);
        onBoardingQrScanningButton.setOnClickListener(this);

        final LinearLayout onBoardingLoginButton =
                contentLayout.findViewById(R.id.onBoardingLoginButton);
        onBoardingLoginButton.setOnClickListener(this);

        final LinearLayout onBoardingNewCustomerButton =
                contentLayout.findViewById(R.id.onBoardingNewCustomerButton);
        onBoardingNewCustomerButton.setOnClickListener(this);

        Button buyNewAboButton = contentLayout.findViewById(R.id.buyNewAboButton);
        buyNewAboButton.setOnClickListener(this);

        // Only when the device is paired and the stored flag is true: the bottom section is hidden
        // with INVISIBLE, so it keeps its space, and the buy button is shown; otherwise both keep
        // their visibility from the layout file.
        if (devicePairService.isPaired() && personalDataStorage.preferences.getPreferences()
                .getBoolean("38dTkpajof", false)) {
            contentBottomSection.setVisibility(View.INVISIBLE);
            buyNewAboButton.setVisibility(View.VISIBLE);
        }

        // The footer is inflated against the card column for its params, then given a height of 5%
        // of the screen height, e.g. 2000 px gives 100 px.
        RelativeLayout bottomButtons =
                (RelativeLayout) inflater.inflate(R.layout.onboarding_bottom_buttons, ticketContainer, false);
        bottomButtons.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ticketSizeService.context.getResources().getDisplayMetrics().heightPixels * 0.05f)
        ));

        TextView gtcButton = bottomButtons.findViewById(R.id.gtcButton);
        gtcButton.setOnClickListener(this);

        TextView needHelpButton = bottomButtons.findViewById(R.id.needHelpButton);
        needHelpButton.setOnClickListener(this);

        // Assembly order sets the vertical order in the card: header, body, footer.
        bodyLayout.addView(contentLayout);

        ticketContainer.addView(topLayout);
        ticketContainer.addView(bodyLayout);
        ticketContainer.addView(bottomButtons);

        ll.addView(ticketContainer);
        contentView.addView(ll);
    }

}

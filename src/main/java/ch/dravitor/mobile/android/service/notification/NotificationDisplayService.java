/*
 * Turns pull messages into Android alert dialogs and shows them one at a time. showMessages builds
 * one dialog per message through getMessageAsDialog and setupButtonType, then
 * showDialogsAfterEachOther shows the first dialog and chains the rest through dismiss listeners.
 * Each message is marked seen through NotificationsService only when its dialog appears, and the
 * returned Cancellation stops the chain.
 */
package ch.dravitor.mobile.android.service.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.TrilingualText;
import ch.dravitor.mobile.android.service.notification.model.ButtonAction;
import ch.dravitor.mobile.android.service.notification.model.Cancellation;
import ch.dravitor.mobile.android.service.notification.model.DialogAndMessage;
import ch.dravitor.mobile.android.service.notification.model.MessageButton;
import ch.dravitor.mobile.android.service.notification.model.PullMessage;

import app.resource.TrilingualTextResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class NotificationDisplayService {

    public static final String LOG_TAG = "NotificationUtils";

    public NotificationsUtilityService notificationsUtilityService;
    public NotificationsService notificationsService;
    public TrilingualTextResolver textService;

    public NotificationDisplayService(NotificationsService notificationsService, NotificationsUtilityService notificationsUtilityService, TrilingualTextResolver textService) {
        this.notificationsService = notificationsService;
        this.notificationsUtilityService = notificationsUtilityService;
        this.textService = textService;
    }

    /**
     * Adds the dialog button for targetType from the last matching button of the message, with its
     * label resolved from "de" and the current locale, or "Ok" when that gives null; no matching
     * button adds nothing.
     */
    private void setupButtonType(final Context context, PullMessage message, String currentLang, String REPLACEME_LANG, AlertDialog.Builder builder, final String targetType) {
        final MessageButton buttonByType = this.notificationsUtilityService.getButtonByType(message, targetType);
        if (buttonByType != null) {
            String label = this.textService.resolve(REPLACEME_LANG, currentLang, buttonByType.getLabel());
            if (label == null) {
                label = "Ok";
            }
            final String _label = label;
            // Clicking opens the button's link, if any, in an ACTION_VIEW activity and then
            // dismisses the dialog either way; a button without an action or link only dismisses.
            final DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                String link = this.notificationsUtilityService.getLink(buttonByType);
                if (link != null) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                        sharingIntent.setData(Uri.parse(link));
                        context.startActivity(sharingIntent);
                    } catch (Exception ignored) {
                        // A link that cannot be opened is ignored; the dialog is still dismissed.
                    }
                }
                dialog.dismiss();
            };

            // primary maps to the positive, secondary to the negative and cancel to the neutral
            // slot, so each dialog shows up to three buttons.
            if ("primary".equals(targetType)) {
                builder.setPositiveButton(_label, onClickListener);
            } else if ("secondary".equals(targetType)) {
                builder.setNegativeButton(_label, onClickListener);
            } else if ("cancel".equals(targetType)) {
                builder.setNeutralButton(_label, onClickListener);
            }
        }
    }

    /**
     * Builds, but does not show, the dialog for one message; title and text are resolved from
     * TrilingualText and skipped when absent or when resolution gives null.
     */
    public AlertDialog getMessageAsDialog(final Context context, final PullMessage message) {
        final String currentLang = context.getString(R.string.locale);
        // Passed to resolve together with the current locale; always "de".
        final String REPLACEME_LANG = "de";

        // Build the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The user can close the dialog only with its buttons, and that dismissal is what opens
        // the next dialog in a chain.
        builder.setCancelable(false);

        TrilingualText title = message.getNotificationTitle();
        TrilingualText msg = message.getNotificationMessage();

        String titleString = title != null ? this.textService.resolve(REPLACEME_LANG, currentLang, title) : null;
        String messageString = msg != null ? this.textService.resolve(REPLACEME_LANG, currentLang, msg) : null;

        if (titleString != null) {
            builder.setTitle(titleString);
        }

        if (messageString != null) {
            builder.setMessage(messageString);
        }

        // Mutates the message itself: a null or empty button list gets one cancel button labelled
        // Ok with a dismiss action and no link, so a message without buttons still gets a way to
        // close its non-cancelable dialog.
        List<MessageButton> buttons = message.getButtons();
        if (buttons == null || buttons.isEmpty()) {
            // Ensure that 'Ok' button exists if no other has been configured
            MessageButton button = new MessageButton("cancel", new TrilingualText("Ok", "Ok", "Ok"), new ButtonAction("dismiss", null));
            if (buttons == null) {
                message.buttons = new ArrayList<>();
            }
            message.getButtons().add(button);
        }

        setupButtonType(context, message, currentLang, REPLACEME_LANG, builder, "primary");
        setupButtonType(context, message, currentLang, REPLACEME_LANG, builder, "secondary");
        setupButtonType(context, message, currentLang, REPLACEME_LANG, builder, "cancel");

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Shows the first dialog now and marks its message seen, then gives each dialog a dismiss
     * listener that shows and marks the next one: with A, B, C, dismissing A opens B and
     * dismissing B opens C. An empty list shows nothing; setup exceptions are logged and the
     * cancellation is still returned.
     */
    public Cancellation showDialogsAfterEachOther(List<DialogAndMessage> messages) {
        final AtomicBoolean isCancelled = new AtomicBoolean(false);
        final AtomicReference<DialogAndMessage> currentDialog = new AtomicReference<>(null);
        final AtomicReference<Iterator<DialogAndMessage>> it = new AtomicReference<>(messages.iterator());

        // The action given to Cancellation sets the flag that every pending dismiss listener
        // checks, so no further dialog opens or is marked seen; failures while dismissing are
        // ignored.
        final Cancellation cancellation = new Cancellation(() -> {
            try {
                isCancelled.set(true);
                currentDialog.get().getDialog().dismiss();
                currentDialog.set(null);
                it.set(null);
            } catch (Exception ignored) {
            }
        });

        try {
            if (!messages.isEmpty()) {
                DialogAndMessage current = it.get().next();
                current.getDialog().show();
                this.notificationsService.markAsSeen(current.getMessage().getId());
                currentDialog.set(current);

                // Each dialog opens the next one when it is dismissed
                while (it.get().hasNext() && !isCancelled.get()) {

                    // next is a new local in each iteration, so each listener captures its own
                    // following dialog rather than the last one.
                    DialogAndMessage next = it.get().next();

                    currentDialog.get().getDialog().setOnDismissListener((o) -> {
                        if (!isCancelled.get()) {
                            next.getDialog().show();
                            this.notificationsService.markAsSeen(next.getMessage().getId());
                        }
                    });

                    currentDialog.set(next);
                }
            }
        } catch (Exception all) {
            Log.e(LOG_TAG, "Failed to show dialogs", all);
        }

        return cancellation;
    }

    /**
     * All dialogs are created up front, in list order, before the first one is shown.
     */
    public Cancellation showMessages(Context context, List<PullMessage> messages) {
        final ArrayList<DialogAndMessage> dialogs = new ArrayList<>();

        for (PullMessage message : messages) {
            AlertDialog dialog = this.getMessageAsDialog(context, message);
            dialogs.add(new DialogAndMessage(dialog, message));
        }

        return this.showDialogsAfterEachOther(dialogs);
    }

}

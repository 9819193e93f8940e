/*
 * Shows the customer's personal data as one multi-line text and lets it be edited in
 * PersonalInfoInputActivity. When the view is built, loadPersonalInfo tries a server sync and
 * falls back to the stored record. That record's customer becomes the details of registrationData,
 * the Ticket that showPersonalInfo formats and the edit form receives. An accepted edit comes back
 * to onActivityResult, is shown at once, then sent to the server, re-fetched, stored and shown
 * again from the server's copy.
 */
package profile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.CountryModel;
import ch.dravitor.mobile.android.ui.input.PersonalInfoInputActivity;

import androidx.appcompat.app.AlertDialog;

import app.billing.model.Ticket;
import app.account.service.AccountService;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.resource.CountryService;
import app.resource.TrilingualTextResolver;
import app.ui.base.BaseFragment;
import app.ui.base.callback.FragmentBoundCallback;
import app.ui.util.DateFormats;
import app.ui.util.DialogUtils;
import app.ui.util.InfoTextBuilder;
import app.ui.util.TextHelper;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.util.concurrent.Callable;

/**
 * Hosted by MyProfileFragment, which places it in personalInfoContainer.
 */
public class PersonalInfoFragment
        extends BaseFragment {

    @Inject
    public CountryService countryService;
    @Inject
    public AccountService customerSyncService;
    @Inject
    public ListeningExecutorBase dispatch;
    @Inject
    public CustomerStorage personalDataStorage;
    @Inject(R.id.personalInfoProgressBar)
    public ProgressBar progressBar;
    @Inject(R.id.personalInfoTextView)
    public TextView personalInfoTextView;
    @Inject
    public TrilingualTextResolver textService;
    /**
     * Created empty in onCreate, given the loaded customer as details on load, and replaced by the
     * ticket an accepted edit returns; it is what the edit form receives.
     */
    public Ticket registrationData;

    public static void displayPersonalInfo(PersonalInfoFragment fragment, Ticket ticket) {
        fragment.showPersonalInfo(ticket);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code -1 for request 2001 with a Ticket under resDt is handled; every other
        // result leaves the screen as it was.
        if (resultCode == -1) {
            if (requestCode == 2001) {
                if (intent != null) {
                    Ticket ticket = (Ticket) intent.getSerializableExtra("resDt");
                    if (ticket != null) {
                        this.registrationData = ticket;
                        // The edit is shown at once, before the upload; onResult replaces it with
                        // the server's copy.
                        showPersonalInfo(ticket);
                        final AlertDialog progressDialog = DialogUtils.createProgressDialog(getActivity(), getString(R.string.transmitting));
                        ListeningExecutorBase dispatch = this.dispatch;
                        Callable callable = () -> syncRegistrationData(ticket);
                        ListeningExecutorService executor = dispatch.executor;
                        HandlerFactory handlerFactory = dispatch.handlerFactory;
                        ListenableFuture future = executor.submit(callable);
                        new ChainedFuture<>(future, executor, handlerFactory)
                                .addListener(new FragmentBoundCallback<CustomerRecord>(this) {
                                    @Override
                                    public void onError2(Throwable error) {
                                        // On failure the edited ticket stays on screen and in
                                        // registrationData, and the generic error dialog shows the
                                        // throwable.
                                        progressDialog.dismiss();
                                        PersonalInfoFragment personalInfoFragment = PersonalInfoFragment.this;
                                        personalInfoFragment.showErrorDialog(
                                                personalInfoFragment.getString(R.string.error_global_title),
                                                PersonalInfoFragment.this.getString(R.string.error_global_message),
                                                error);
                                    }

                                    @Override
                                    public void onResult(CustomerRecord customerRecord) {
                                        progressDialog.dismiss();
                                        // details become the customer from the re-fetched record,
                                        // so the display switches to the server's copy.
                                        ticket.details = customerRecord.customer;
                                        PersonalInfoFragment.displayPersonalInfo(PersonalInfoFragment.this, ticket);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Opens the personal data form (request 2001, which asks for the birth date too) with the data
     * shown. The edited ticket comes back to onActivityResult.
     */
    public void openPersonalInfoInput(View anchor) {
        Intent intent = new Intent(getActivity(), PersonalInfoInputActivity.class);
        intent.putExtra("rqsCd", 2001);
        intent.putExtra("stmMdl", registrationData);
        startActivityForResult(intent, 2001);
    }

    /**
     * Runs on the executor in three steps: send the edited details, fetch the account again, store
     * the fetched record. Any exception stops the remaining steps and reaches onError2; returning
     * the fetched record lets onResult show the server's copy.
     */
    public CustomerRecord syncRegistrationData(Ticket ticket)
            throws Exception {
        customerSyncService.changeCustomerData(ticket.details);
        CustomerRecord customerRecord = customerSyncService.getAccountInfo().info;
        personalDataStorage.saveCustomer(customerRecord);
        return customerRecord;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_personal_info_view;
    }

    /**
     * Runs on the executor. Any exception from the sync is swallowed, so when it fails the last
     * stored record is still shown; only an empty store throws, with the global error text as
     * message, which onError2 then displays.
     */
    public CustomerRecord loadPersonalInfo()
            throws Exception {
        // fall back to the stored data when the sync fails
        try {
            CustomerRecord customerRecord = customerSyncService.getAccountInfo().info;
            personalDataStorage.saveCustomer(customerRecord);
        } catch (Exception ignored) {
        }
        CustomerRecord customerRecord = personalDataStorage.getCustomer();
        if (customerRecord != null) {
            return customerRecord;
        }
        throw new IllegalStateException(getString(R.string.error_global_message));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts with an empty ticket that onResult fills and the edit form receives.
        registrationData = new Ticket();
    }

    /**
     * Requires details, contact, birth date and a resolvable country to be present. A missing
     * street or house number (the contact's first and last name fields) becomes an empty string.
     * Output lines are: the customer's first and last name, then street and number, then postal
     * code, city and country, then the birth date.
     */
    public final void showPersonalInfo(Ticket ticket) {
        TextView textView = personalInfoTextView;
        String formattedDate = DateFormats.dateFormat.get().format(ticket.details.birthDate);
        CountryService countryService = this.countryService;
        // The country is looked up in the service's cached list by the contact's phone field.
        CountryModel country = countryService.findCountry(countryService.getCache(), ticket.details.contact.phone);
        CustomerContact customerContact = ticket.details.contact;
        String firstName = customerContact.firstName;
        String lastName = customerContact.lastName;
        // Blank names become empty strings, so appendFullName never gets null or whitespace-only
        // input.
        if (org.apache.commons.lang3.StringUtils.isBlank(firstName)) {
            firstName = "";
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(lastName)) {
            lastName = "";
        }
        // The text is built as: the details' first and last name, then the contact's names added
        // by TextHelper.appendFullName; a line break; the contact's e-mail and address, a comma
        // and the country name; a line break; the birth date.
        String salutation = ticket.details.firstName;
        InfoTextBuilder infoTextBuilder = new InfoTextBuilder(salutation);
        infoTextBuilder.space();
        infoTextBuilder.append(ticket.details.lastName);
        TextHelper.appendFullName(firstName, lastName, infoTextBuilder);
        infoTextBuilder.newLine();
        infoTextBuilder.append(ticket.details.contact.email);
        infoTextBuilder.space();
        infoTextBuilder.append(ticket.details.contact.address);
        infoTextBuilder.append(",");
        infoTextBuilder.space();
        // The country's trilingual text is resolved with "de" and the resources' locale string as
        // the first two arguments.
        infoTextBuilder.append(
                textService.resolve("de", getString(R.string.locale), country.getTrilingualText()));
        infoTextBuilder.newLine();
        infoTextBuilder.append(formattedDate);
        textView.setText(infoTextBuilder.builder.toString());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        ListeningExecutorBase dispatch = this.dispatch;
        // Loads on the executor; the progress bar stays up until one of the callbacks hides it.
        Callable callable = this::loadPersonalInfo;
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executor.submit(callable);
        new ChainedFuture<>(future, executor, handlerFactory)
                .addListener(new FragmentBoundCallback<CustomerRecord>(this) {
                    @Override
                    public void onError2(Throwable error) {
                        PersonalInfoFragment personalInfoFragment = PersonalInfoFragment.this;
                        // The exception's own message is shown, which for an empty store is the
                        // global error text from loadPersonalInfo; both the bar and the text view
                        // are hidden.
                        personalInfoFragment.showErrorDialog(personalInfoFragment.getString(R.string.error_global_title), error.getMessage(), error);
                        progressBar.setVisibility(View.GONE);
                        personalInfoTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResult(CustomerRecord customerRecord) {
                        personalInfoTextView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Ticket ticket = registrationData;
                        // Fills the ticket kept in registrationData, so an edit starts from what
                        // is shown.
                        ticket.details = customerRecord.customer;
                        PersonalInfoFragment.this.showPersonalInfo(ticket);
                        // The shown data can now be edited.
                        view.findViewById(R.id.personalInfoEditButton).setVisibility(View.VISIBLE);
                        // The edit button is made visible and wired only after a successful load,
                        // so it opens the form with loaded data.
                        view.findViewById(R.id.personalInfoEditButton).setOnClickListener(PersonalInfoFragment.this::openPersonalInfoInput);
                    }
                });
        return view;
    }
}

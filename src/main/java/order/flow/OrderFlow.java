package order.flow;

import android.app.Activity;
import android.content.Intent;

import ch.dravitor.mobile.android.service.data.model.ProductDescription;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;
import ch.dravitor.mobile.android.ui.input.TorraBexDetailsActivity;
import ch.dravitor.mobile.android.ui.input.PersonalInfoInputActivity;
import ch.dravitor.mobile.android.ui.input.UserInfoInputActivity;

import app.async.future.ListeningExecutorBase;
import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.resource.ArticleType;
import app.resource.CountryService;
import app.resource.PostalCodeService;
import app.resource.ProductService;
import app.season.TicketDateCalculator;
import app.ui.base.PageFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Order flow class
 */
public class OrderFlow extends PageFlow {

    public ProductService productCatalog;
    public PostalCodeService transportService;
    public ListeningExecutorBase sessionStore;
    public TicketDateCalculator priceCalculator;
    public CustomerStorage loginManager;
    public CountryService transportFilter;

    /**
     * Reloaded in startOrderActivity; null when no customer is stored, and then no ticket details
     * are set.
     */
    public CustomerRecord torraBex;
    /**
     * When non-null, it is copied onto every ticket built in configureIntent.
     */
    public Subscription pricingContext;

    public boolean torraBexEntered;
    public boolean userInfoEntered;

    /**
     * Constructs Order Flow.
     *
     * @param productCatalog    the product catalog
     * @param transportService  the transport service
     * @param sessionStore      the session store
     * @param priceCalculator   the price calculator
     * @param loginManager      the customer storage
     * @param transportFilter   the transport filter
     */
    public OrderFlow(ProductService productCatalog, PostalCodeService transportService, ListeningExecutorBase sessionStore, TicketDateCalculator priceCalculator, CustomerStorage loginManager, CountryService transportFilter) {
        super();

        this.productCatalog = productCatalog;
        this.transportService = transportService;
        this.sessionStore = sessionStore;
        this.priceCalculator = priceCalculator;
        this.loginManager = loginManager;
        this.transportFilter = transportFilter;
    }

    @Override
    public void configureIntent(Intent intent) {
        Ticket model = new Ticket();
        // A new ticket is built on every call, so changes to an earlier one never carry over.
        if (torraBex != null) {
            model.details = torraBex.customer;
        }

        if (pricingContext != null) {
            model.subscription = pricingContext;
            // The boolean extra is added only when a pricing context exists; otherwise readers
            // find no such extra.
            intent.putExtra("AmsjaaJAJ", true);
        }

        intent.putExtra("stmMdl", model);
    }

    @Override
    public ArrayList<Class> getStepClasses() {
        // The capacity is only an initial size; at most four steps are added.
        ArrayList<Class> steps = new ArrayList<>(10);

        // Add user info input activity.
        if (!userInfoEntered) {
            steps.add(UserInfoInputActivity.class);
        }

        // Add abo card details input activity.
        if (!torraBexEntered) {
            steps.add(TorraBexDetailsActivity.class);
        }

        // Add personal info input activity if no customer record is present.
        if (!userInfoEntered) {
            steps.add(PersonalInfoInputActivity.class);
        }

        // Add order overview activity
        steps.add(OrderOverviewActivity.class);

        // The overview step is always added last, so the list is never empty.
        return steps;
    }
    
    public double computePrice(Ticket model) {
		// Returns -1 when product or transport data is missing, and when both price lookups find
		// nothing. Reduction comes from the verified flag of an active abo card; otherwise a
		// transport company found by postal code makes it reduced.
		double price = -1;
		List<ProductDescription> productModels = this.productCatalog.getCache();
		
		// Check if internal models are valid.
		if (productModels != null 
				&& this.transportService.getCache() != null) {
			// Check valid abo card, otherwise find transport association
			boolean reduced = (torraBex != null && torraBex.active) ? torraBex.verified : findTransportCompany(model) != null ? true : false;
			
			// Calculate age group
			Customer.AgeGroup ageGroup = this.priceCalculator.calculatePassengerType(model);
			// The model must carry a subscription with a slot, cycle and start date, and details,
			// or this throws.
			Subscription.Slot slot = model.subscription.slot;
			
			// Adjust age group
			ageGroup = this.priceCalculator.adjustPassengerType(ageGroup, slot, reduced);
			
			// Check if customer has a document valid on the start date
			Date slotDate = model.subscription.startDate;
			// A null or NONE document type, or a document not valid on the slot start date, makes
			// the age group the article type.
			boolean documentValid = this.priceCalculator.isNotBefore(model.details.documentExpiry, slotDate);
			String articleType;
			if (model.details.documentType == null
					|| model.details.documentType == ArticleType.NONE
					|| !documentValid) {
				// Use age group as article type
				articleType = ageGroup.name();
			} else {
				articleType = model.details.documentType.name();
				if (ArticleType.IV.equals(model.details.documentType)) {
					// An IV document is reduced only in the SECOND slot; in other slots the age
					// group is used with the earlier reduction flag.
					if (slot.equals(Subscription.Slot.SECOND)) {
						reduced = true;
					} else {
						// Use age group as article type
						articleType = ageGroup.name();
					}
				}
			}
			
			// Load price for ticket selection
			String slotId = model.subscription.slot.name();
			String cycleId = model.subscription.cycle.name();
			price = this.productCatalog.getPrice(this.productCatalog.getCache(), articleType, reduced, slotId, cycleId, slotDate);
			if (price == -1) {
				// No match yields -1; the lookup is retried as an unreduced adult for the same
				// slot, cycle and date.
				price = this.productCatalog.getPrice(this.productCatalog.getCache(), Customer.AgeGroup.ADULT.name(), false, slotId, cycleId, slotDate);
			}
		}
		return price;
	}

    public TransportCompany findTransportCompany(Ticket model) {
        TransportCompany company = null;
        // Only customers for whom isSwitzerland is true are matched by postal code; everyone else
        // gets null.
        if (this.transportFilter.isSwitzerland(model.details)) {
            // Find transport company by postal code
            company = this.transportService.findCompanyByPostalCode(this.transportService.getCache(), model.details.contact.email);
        }
        return company;
    }

    public void startOrderActivity(Activity source) {
        // Both flags are reset first so state from an earlier order never hides a step.
        torraBexEntered = false;
        userInfoEntered = false;

        // A failing lookup is swallowed: torraBex keeps its earlier value and userInfoEntered stays
        // false, so the user and personal info steps are shown.
        try {
            torraBex = loginManager.getCustomer();
            // A stored customer counts as entered user info, which skips both the user info and
            // personal info steps.
            userInfoEntered = torraBex != null;
        } catch (Exception e) {
            // Do nothing
        }

        Intent intent = createIntent(source);
        source.startActivity(intent);
    }


}

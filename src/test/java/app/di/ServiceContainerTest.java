/*
 * Runs the container-built start-up services end to end against the backend. Pairing takes two
 * tasks in order: a verification request for a phone number, then pairing with the one-time code
 * the backend issued for it. After that, the test fetches account info and synchronizes. A refused
 * device password during sync must unpair the device. The reference-data services are loaded, then
 * queried once their caches fill.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import app.device2.DeviceService;
import app.device2.PairDeviceTask;
import app.device2.RequestVerificationTask;
import app.backend.rest.ForbiddenException;
import app.resource.ProductService;
import app.season.SynchronizeTask;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import stub.backend.Customer;

/** The app's start-up services, joined by its container, against the backend stand-in. */
public class ServiceContainerTest extends AppTestBase {

    @Test
    public void phoneVerificationPairsTheDeviceAndSyncsTheCustomer() throws Exception {
        Customer known = backend.addCustomer("+41791112233", "Anna", "Muster", "FEMALE", "1990-04-01", 4051, "Basel");
        // One ticket for this customer, so the later sync should report exactly one season ticket.
        backend.addTicket(known, "2026-12-01", true, 2);
        ServiceContainer services = App.getComponent();
        DeviceService devices = services.getDevicePairService();

        new RequestVerificationTask(devices, "+41791112233").call();
        // The code is read from the backend for the same number, so pairing has to follow the
        // verification request.
        new PairDeviceTask(devices, backend.otpFor("+41791112233")).call();
        assertTrue(devices.isPaired());

        assertEquals("Anna", services.getCustomerSyncService().getAccountInfo().info.customer.firstName);
        SynchronizeTask.SynchronizeResult sync = services.getSynchronizeService().synchronize();
        assertEquals(1, sync.seasonTickets.size());
    }

    @Test
    public void aForbiddenAnswerClearsTheLocalData() throws Exception {
        DeviceService devices = App.getComponent().getDevicePairService();
        new RequestVerificationTask(devices, "+41795556677").call();
        new PairDeviceTask(devices, backend.otpFor("+41795556677")).call();
        // Overwrites the stored device password so the next authenticated request is refused.
        devices.passwordStore.store.putValue(DeviceService.PASSWORD_KEY, "not-the-password");

        try {
            App.getComponent().getSynchronizeService().synchronize();
            fail("the stand-in accepted an unknown device password");
        } catch (ForbiddenException expected) {
            // The exception has to reach the caller, and the pairing must already be cleared by
            // then.
            assertFalse(devices.isPaired());
        }
    }

    @Test
    public void offlineReferenceDataAnswersTheAppsQuestions() {
        ServiceContainer services = App.getComponent();
        // The four loads start with a null argument, and the test waits until all four caches hold
        // data before querying.
        services.getPostalCodeService().load(null);
        services.getProductsService().load(null);
        services.getArticleCodesService().load(null);
        services.getCountryService().load(null);
        waitFor(() -> !services.getPostalCodeService().getCache().isEmpty()
                && !services.getProductsService().getCache().isEmpty()
                && !services.getArticleCodesService().getCache().isEmpty()
                && !services.getCountryService().getCache().isEmpty());

        assertNotNull(services.getPostalCodeService().findCompanyByPostalCode(services.getPostalCodeService().getCache(), "4051"));
        ProductService products = services.getProductsService();
        // The price lookup takes an age group, a flag, a class, a period and a date; any positive
        // price passes.
        assertTrue(products.getPrice(products.getCache(), "ADULT", false, "SECOND", "ANNUAL", new Date()) > 0);
        assertEquals("CH", services.getCountryService().findCountry(services.getCountryService().getCache(), "CH").alpha2);
    }
}

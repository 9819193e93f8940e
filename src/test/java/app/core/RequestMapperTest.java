/*
 * Pins how RequestMapper turns backend JSON into a ticket, and how customer and address data go
 * out and come back. The first test parses one season-ticket object and records which model field
 * each value lands in. The second writes customer and address fields into a JsonBuilder, reparses
 * the text and reads the address back with parseAddress, so the writing and reading sides must
 * agree on keys and field placement.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.json.JsonBuilder;
import app.resource.ArticleType;
import app.ui.util.DateFormats;

import java.util.GregorianCalendar;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;

public class RequestMapperTest {

    private final RequestMapper mapper = new RequestMapper();

    @Test
    public void readsASeasonTicketFromTheBackend() throws Exception {
        JSONObject json = (JSONObject) JSONValue.parse("{\"price\":80,\"qrCode\":\"QR\",\"temporary\":false,"
                + "\"refundable\":true,\"seasonTicketId\":\"ST-1\",\"mobileToken\":\"MT\","
                + "\"beginDate\":\"2030-03-01T00:00:00\",\"endDate\":\"2030-03-31T23:59:59\",\"ticketClass\":2,"
                + "\"validity\":4,\"dateOfBirth\":\"1990-05-17\",\"genderType\":\"MALE\",\"customerType\":\"JUNIOR\","
                + "\"firstName\":\"Anna\",\"lastName\":\"Muster\",\"articleCode\":1234,"
                + "\"address\":{\"city\":\"Basel\",\"zip\":4051,\"country\":\"CH\",\"street\":\"Hauptstrasse\"}}");

        // The order id is passed in beside the object, not read from it.
        DetailedPurchase ticket = mapper.parseTicket("order-1", json);

        assertEquals("order-1", ticket.orderId);
        assertEquals(80f, ticket.price, 0f);
        // The numeric ticketClass and validity values come back as these slot and period
        // constants.
        assertEquals(Subscription.Slot.SECOND, ticket.subscription.slot);
        assertEquals(Subscription.Period.MONTH, ticket.subscription.cycle);
        // GregorianCalendar months start at zero, so month 2 is March, matching beginDate's first
        // of March at midnight.
        assertEquals(new GregorianCalendar(2030, 2, 1).getTime(), ticket.subscription.startDate);
        assertEquals("ST-1", ticket.signature);
        // Several values land in fields named unlike their keys: qrCode in sku, refundable in
        // cancelled, and articleCode in currency as text.
        assertEquals("QR", ticket.sku);
        assertTrue(ticket.cancelled);
        // no "verified" flag: the address counts as unconfirmed
        assertFalse(ticket.trial);
        assertEquals("1234", ticket.currency);
        assertEquals(Customer.AgeGroup.JUNIOR, ticket.details.ageGroup);
        assertEquals(ArticleType.NONE, ticket.details.documentType);
        assertEquals(Customer.Gender.MALE, ticket.details.gender);
        // The address is spread over the contact: zip as text in email, and the absent number as
        // an empty lastName.
        assertEquals("4051", ticket.details.contact.email);
        assertEquals("", ticket.details.contact.lastName);
    }

    @Test
    public void customerAndAddressAreSentAsTheyAreReadBack() throws Exception {
        Customer customer = new Customer();
        customer.birthDate = new GregorianCalendar(1990, 4, 17).getTime();
        customer.gender = Customer.Gender.FEMALE;
        customer.firstName = "Anna";
        customer.lastName = "Muster";
        // the contact holds street, number, country, zip and city
        CustomerContact contact = new CustomerContact("Hauptstrasse", "", "CH", "4051", "Basel");

        JsonBuilder json = new JsonBuilder();
        // The supplied date format renders dateOfBirth. The mobile number is passed separately and
        // is sent inside the customer object.
        mapper.addCustomerFields(customer, DateFormats.dateFormat.get(), json, "+41790000000");
        mapper.addAddressFields(json, contact);
        // Reparsing the built text checks what really goes over the wire, so the zip given as the
        // string 4051 comes back as the number 4051.
        JSONObject sent = (JSONObject) JSONValue.parse(json.build().toJSONString());

        JSONObject address = (JSONObject) sent.get("address");
        assertEquals(4051, address.get("zip"));
        // an empty number is left out
        assertFalse(address.containsKey("number"));
        JSONObject sentCustomer = (JSONObject) sent.get("customer");
        assertEquals("+41790000000", sentCustomer.get("mobileNumber"));
        // Calendar month 4 is May, hence the 17th of May in the sent text.
        assertEquals("1990-05-17", sentCustomer.get("dateOfBirth"));

        CustomerContact readBack = mapper.parseAddress(address);
        assertEquals("Basel", readBack.address);
        assertEquals("4051", readBack.email);
        assertEquals("Hauptstrasse", readBack.firstName);
        assertEquals("", readBack.lastName);
        // An object without dateOfBirth yields a customer with no birth date rather than an error.
        assertNull(mapper.parseCustomer(new JSONObject()).birthDate);
    }
}

/*
 * Lists transport companies and resolves them from their name through a map filled once when the
 * enum class initializes.
 */
package ch.dravitor.mobile.android.service.data.model;

import java.util.HashMap;
import java.util.Map;

public enum TransportCompany {
    BLT("BLT"), BVB("BVB");

    public final String name;

    TransportCompany(String name) {
        this.name = name;
    }

    public static final Map<String, TransportCompany> LOOKUP = new HashMap<>();

    static {
        for (TransportCompany company : TransportCompany.values()) {
            LOOKUP.put(company.getName(), company);
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * Exact, case-sensitive lookup: "BLT" gives BLT, while "blt", an unknown name or null all give
     * null.
     */
    public static TransportCompany get(String name) {
        return name != null ? TransportCompany.LOOKUP.get(name) : null;
    }

}

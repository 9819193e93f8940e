/*
 * Lists two product types as enum constants carrying no data.
 */
package app.core;

public enum ProductType {
    U_ABO,
    VIA_LIBRE;

    ProductType() {
    }
}

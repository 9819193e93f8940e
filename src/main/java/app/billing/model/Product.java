package app.billing.model;

import java.io.Serializable;

/**
 * Model of a product that can be sold.
 */
public abstract class Product implements Serializable {

}

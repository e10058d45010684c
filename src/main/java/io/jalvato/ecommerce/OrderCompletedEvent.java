/*
 * Builds the jalvato.ecommerce.order.completed custom event from a product list copied at
 * construction. Its chainable setters for transaction id, in-app flag, value and currency ignore
 * null. buildAttributes passes transactionID and inAppPurchased through putIfNotNull and products
 * through putList, while value and currency go through the parent event.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.event.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderCompletedEvent extends CustomEvent {

    private String                transactionId;
    /**
     * Boxed, so an unset flag stays null rather than defaulting to false.
     */
    private Boolean               inAppPurchased;
    private List<CommerceProduct> products = new ArrayList<>();

    /**
     * products must be non-null; the no-arg form passes an empty list.
     */
    public OrderCompletedEvent(List<CommerceProduct> products) {
        super("jalvato.ecommerce.order.completed");
        this.products.addAll(products);
    }

    public OrderCompletedEvent() {
        this(Collections.<CommerceProduct>emptyList());
    }

    public OrderCompletedEvent setTransactionId(String transactionId) {
        if (transactionId != null) {
            this.transactionId = transactionId;
        }
        return this;
    }

    public OrderCompletedEvent setInAppPurchased(Boolean inAppPurchased) {
        if (inAppPurchased != null) {
            this.inAppPurchased = inAppPurchased;
        }
        return this;
    }

    public OrderCompletedEvent setValue(Integer value) {
        if (value != null) {
            super.setValue(value);
        }
        return this;
    }

    public OrderCompletedEvent setCurrency(String currency) {
        if (currency != null) {
            super.addCustomAttribute("currency", currency);
        }
        return this;
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder()
                .putIfNotNull("transactionID", transactionId)
                .putIfNotNull("inAppPurchased", inAppPurchased)
                .putList("products", products);
    }

}

/*
 * Builds the jalvato.ecommerce.product.addedToCart custom event, which carries a cart id and a
 * product list and offers chainable setters. The constructor copies the given list, and a null
 * argument to a setter leaves the current value in place. buildAttributes passes cartID through
 * putIfNotNull and products through putList, while value and currency are stored through the
 * parent event instead.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.core.ValueUtils;
import io.jalvato.tracker.event.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddedToCartEvent extends CustomEvent {

    private String                cartId;
    private List<CommerceProduct> products = new ArrayList<>();

    /**
     * products must be non-null; its items are copied into this event's own list.
     */
    public AddedToCartEvent(String cartId, List<CommerceProduct> products) {
        super("jalvato.ecommerce.product.addedToCart");
        this.cartId = cartId;
        this.products.addAll(products);
    }

    public AddedToCartEvent() {
        this(null, Collections.<CommerceProduct>emptyList());
    }

    /**
     * When the current list is empty, the given list is copied unfiltered; otherwise only
     * non-empty products are appended.
     */
    public AddedToCartEvent addProducts(List<CommerceProduct> products) {
        if (this.products.size() > 0) {
            for (CommerceProduct product : products) {
                if (!ValueUtils.isEmpty(product)) {
                    this.products.add(product);
                }
            }
        } else {
            // Takes a fresh copy, so later changes to the caller's list do not reach this event.
            this.products = new ArrayList<>(products);
        }

        return this;
    }

    public AddedToCartEvent setCartId(String cartId) {
        if (cartId != null) {
            this.cartId = cartId;
        }
        return this;
    }

    /**
     * Null is ignored, which keeps any value set earlier.
     */
    public AddedToCartEvent setValue(Integer value) {
        if (value != null) {
            super.setValue(value);
        }
        return this;
    }

    public AddedToCartEvent setCurrency(String currency) {
        if (currency != null) {
            super.addCustomAttribute("currency", currency);
        }
        return this;
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder()
                .putIfNotNull("cartID", cartId)
                .putList("products", products);
    }
}

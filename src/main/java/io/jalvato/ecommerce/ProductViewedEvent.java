/*
 * Custom event jalvato.ecommerce.product.viewed carries only a products attribute, copied from the
 * list given at construction; the no-arg constructor gives an empty list.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.event.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductViewedEvent extends CustomEvent {

    private List<CommerceProduct> products = new ArrayList<>();

    public ProductViewedEvent(List<CommerceProduct> products) {
        super("jalvato.ecommerce.product.viewed");
        this.products.addAll(products);
    }

    public ProductViewedEvent() {
        this(Collections.<CommerceProduct>emptyList());
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder()
                .putList("products", products);
    }
}

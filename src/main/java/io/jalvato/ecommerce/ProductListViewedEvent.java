/*
 * Custom event jalvato.ecommerce.productList.viewed fixes its list id and products at construction
 * and copies the list. The no-arg form leaves the id null and the list empty, and the id goes
 * through putIfNotNull.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.event.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductListViewedEvent extends CustomEvent {

    private String                productListId;
    private List<CommerceProduct> products = new ArrayList<>();

    public ProductListViewedEvent(String productListId, List<CommerceProduct> products) {
        super("jalvato.ecommerce.productList.viewed");
        this.productListId = productListId;
        this.products.addAll(products);
    }

    public ProductListViewedEvent() {
        this(null, Collections.<CommerceProduct>emptyList());
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder()
                .putIfNotNull("productListID", productListId)
                .putList("products", products);
    }
}

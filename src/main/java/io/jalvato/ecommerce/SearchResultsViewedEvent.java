/*
 * Custom event jalvato.ecommerce.searchResults.viewed takes its search query and result products
 * only in the constructor and copies the list. The query goes through putIfNotNull, and the no-arg
 * form leaves it null.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.event.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsViewedEvent extends CustomEvent {

    private String                query;
    private List<CommerceProduct> products = new ArrayList<>();

    public SearchResultsViewedEvent(String query, List<CommerceProduct> products) {
        super("jalvato.ecommerce.searchResults.viewed");
        this.query = query;
        this.products.addAll(products);
    }

    public SearchResultsViewedEvent() {
        this(null, Collections.<CommerceProduct>emptyList());
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder()
                .putIfNotNull("query", query)
                .putList("products", products);
    }
}

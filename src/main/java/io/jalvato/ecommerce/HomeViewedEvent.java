/*
 * Custom event jalvato.ecommerce.home.viewed has no attributes of its own, because buildAttributes
 * returns an empty builder.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.event.CustomEvent;

public class HomeViewedEvent extends CustomEvent {
    public HomeViewedEvent() {
        super("jalvato.ecommerce.home.viewed");
    }

    @Override
    protected JsonBuilder buildAttributes() {
        return new JsonBuilder();
    }
}

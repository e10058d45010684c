/*
 * Describes one product as a set of optional fields and converts them into a JSON object for the
 * ecommerce events' products lists.
 */
package io.jalvato.ecommerce;

import io.jalvato.core.JsonBuilder;
import io.jalvato.core.JsonSerializable;

import org.json.JSONObject;

public class CommerceProduct implements JsonSerializable {

    private String  productId;
    private String  name;
    private String  currency;
    /**
     * -1 marks price, quantity and position as unset.
     */
    private Float   price    = -1f;
    private Integer quantity = -1;
    private Integer position = -1;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public JSONObject toJson() {

        // toJson maps a null or -1 numeric field to null before putIfNotNull, the same as for an
        // unset string field. A real value of -1 therefore cannot be reported, because it equals
        // the unset marker.
        return new JsonBuilder()
                .putIfNotNull("productID", productId)
                .putIfNotNull("name", name)
                .putIfNotNull("currency", currency)
                .putIfNotNull("price", price != null && price != -1f ? price : null)
                .putIfNotNull("quantity", quantity != null && quantity != -1 ? quantity : null)
                .putIfNotNull("position", position != null && position != -1 ? position : null)
                .toJson();
    }
}

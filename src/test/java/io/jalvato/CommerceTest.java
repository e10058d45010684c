/*
 * Sends one of each ecommerce event type through a started SDK and checks the goal each one
 * produces in the 9360 events. The product helper builds products with an id, a name, a price that
 * may be null and a quantity of 2. The test waits for device info, sends all six events and
 * collects them. It then files each goal by its category, so the checks do not depend on the order
 * in which the events arrive.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.ecommerce.AddedToCartEvent;
import io.jalvato.ecommerce.CommerceProduct;
import io.jalvato.ecommerce.HomeViewedEvent;
import io.jalvato.ecommerce.OrderCompletedEvent;
import io.jalvato.ecommerce.ProductListViewedEvent;
import io.jalvato.ecommerce.ProductViewedEvent;
import io.jalvato.ecommerce.SearchResultsViewedEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommerceTest {

    /**
     * Also used by CommerceRulesTest. A null price leaves the price unset, so such a product
     * writes three fields instead of four.
     */
    static CommerceProduct product(String id, Float price) {
        CommerceProduct product = new CommerceProduct();
        product.setProductId(id);
        product.setName("name " + id);
        product.setPrice(price);
        product.setQuantity(2);
        return product;
    }

    @Test
    public void commerceEventsCarryTheirNameProductsAndFields() throws Exception {
        SdkHost host = new SdkHost().start();
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        List<CommerceProduct> products = Arrays.asList(product("p1", 9.5f), product("p2", null));
        new HomeViewedEvent().send();
        new ProductViewedEvent(products).send();
        new ProductListViewedEvent("list-1", products).send();
        new SearchResultsViewedEvent("shoes", products).send();
        new AddedToCartEvent("cart-1", products).setValue(19).setCurrency("EUR").send();
        new OrderCompletedEvent(products).setTransactionId("t-1").setInAppPurchased(true).setValue(19).setCurrency("EUR").send();
        // Waits for six 9360 events, one for each event sent above.
        host.await(9360, 6);

        String[] names = {"home.viewed", "product.viewed", "productList.viewed", "searchResults.viewed", "product.addedToCart", "order.completed"};
        JSONObject[] goals = new JSONObject[6];
        for (JSONObject event : host.events(9360)) {
            JSONObject goal = event.getJSONObject("eventData").getJSONObject("goal");
            // Strips the category prefix and uses the name's position as the slot, so
            // jalvato.ecommerce.order.completed goes to slot 5. A category not in names would give
            // index -1 and fail here.
            goals[Arrays.asList(names).indexOf(goal.getString("category").replace("jalvato.ecommerce.", ""))] = goal;
        }
        // HomeViewedEvent has no products or fields, so its semanticAttributes is an empty object,
        // and the last check shows it has no value either.
        assertEquals("{}", goals[0].getJSONObject("semanticAttributes").toString());
        JSONObject p2 = goals[1].getJSONObject("semanticAttributes").getJSONArray("products").getJSONObject(1);
        assertEquals(3, p2.length());
        assertFalse(p2.has("price"));
        // 9.5 is exact as a float, so a zero tolerance still holds after the step to double.
        assertEquals(9.5, goals[1].getJSONObject("semanticAttributes").getJSONArray("products").getJSONObject(0).getDouble("price"), 0);
        assertEquals("list-1", goals[2].getJSONObject("semanticAttributes").getString("productListID"));
        assertEquals("shoes", goals[3].getJSONObject("semanticAttributes").getString("query"));
        assertEquals("cart-1", goals[4].getJSONObject("semanticAttributes").getString("cartID"));
        // setValue lands on the goal itself, while setCurrency goes into customAttributes; this
        // holds for both the cart and the order.
        assertEquals(19, goals[4].getInt("value"));
        assertEquals("EUR", goals[4].getJSONObject("customAttributes").getString("currency"));
        assertEquals("t-1", goals[5].getJSONObject("semanticAttributes").getString("transactionID"));
        assertEquals(true, goals[5].getJSONObject("semanticAttributes").getBoolean("inAppPurchased"));
        assertEquals("EUR", goals[5].getJSONObject("customAttributes").getString("currency"));
        assertEquals(2, goals[5].getJSONObject("semanticAttributes").getJSONArray("products").length());
        assertFalse(goals[0].has("value"));
    }
}

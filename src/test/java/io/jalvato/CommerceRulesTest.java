/*
 * Checks commerce rules without a running SDK: how AddedToCartEvent merges product lists, which
 * fields a CommerceProduct writes to JSON, and what ValueUtils.isEmpty counts as empty.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.jalvato.core.ValueUtils;
import io.jalvato.ecommerce.AddedToCartEvent;
import io.jalvato.ecommerce.CommerceProduct;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {

    /**
     * Reads the products array from the goal's semanticAttributes in the event's built data.
     */
    private static JSONArray products(AddedToCartEvent event) throws Exception {
        return event.buildData(null).toJson().getJSONObject("goal").getJSONObject("semanticAttributes").getJSONArray("products");
    }

    @Test
    public void addProductsFiltersEmptyOnesOnlyWhenTheCartHasSome() throws Exception {
        List<CommerceProduct> withEmpty = Arrays.asList(CommerceTest.product("p2", 1f), new CommerceProduct());
        // An event with no products yet keeps the empty product, so both entries appear.
        assertEquals(2, products(new AddedToCartEvent().addProducts(withEmpty)).length());
        AddedToCartEvent filled = new AddedToCartEvent("cart", Collections.singletonList(CommerceTest.product("p1", 1f)));
        // With p1 already in the cart, adding the same two-item list gives 2 and not 3: p2 is kept
        // and the empty product is dropped.
        assertEquals(2, products(filled.addProducts(withEmpty)).length());
        List<CommerceProduct> given = Collections.singletonList(CommerceTest.product("p1", 1f));
        // The rule also holds when the earlier products came in through addProducts: 1 given plus
        // p2 gives 2.
        assertEquals(2, products(new AddedToCartEvent().addProducts(given).addProducts(withEmpty)).length());
    }

    @Test
    public void productLeavesOutUnsetFields() {
        assertEquals("{}", new CommerceProduct().toJson().toString());
        CommerceProduct product = new CommerceProduct();
        // Position 0 is written even though it is zero, while a quantity set to null is left out
        // like an unset one.
        product.setPosition(0);
        product.setQuantity(null);
        assertEquals("{\"position\":0}", product.toJson().toString());
    }

    @Test
    public void emptyValues() {
        // Only null, an empty string, an empty collection and a product with nothing set count as
        // empty; a blank string, a zero and a product missing only its price do not.
        assertTrue(ValueUtils.isEmpty(null));
        assertTrue(ValueUtils.isEmpty(""));
        assertTrue(ValueUtils.isEmpty(Collections.emptyList()));
        assertTrue(ValueUtils.isEmpty(new CommerceProduct()));
        assertFalse(ValueUtils.isEmpty(" "));
        assertFalse(ValueUtils.isEmpty(0));
        assertFalse(ValueUtils.isEmpty(CommerceTest.product("p", null)));
    }
}

/*
 * Stand-in for Google Play in-app billing, which can't be had here and is not rebuilt: it describes
 * the four VIP products that the add screens sell and answers every purchase unpaid, so nothing is
 * bought or sent to the exchange server.
 */
package stubs.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayBilling {

    public static final class ProductDetails {
        public final String sku;
        public final String title;
        public final String description;
        public final String price;

        ProductDetails(String sku, String title, String description, String price) {
            this.sku = sku;
            this.title = title;
            this.description = description;
            this.price = price;
        }
    }

    public static final class Purchase {
        public final String sku;
        public final String orderId;
        public final String token;

        Purchase(String sku, String orderId, String token) {
            this.sku = sku;
            this.orderId = orderId;
            this.token = token;
        }
    }

    private static final ProductDetails[] PRODUCTS = {
            new ProductDetails("like_vk_add_vip_group", "VIP группа", "Группа в начале списка", "99 ₽"),
            new ProductDetails("like_vk_add_vip_post", "VIP репост", "Пост в начале списка репостов", "99 ₽"),
            new ProductDetails("like_vk_add_vip_like", "VIP лайк", "Пост в начале списка лайков", "99 ₽"),
            new ProductDetails("like_vk_add_vip_friend", "VIP друг", "Профиль в начале списка друзей", "99 ₽"),
    };

    /** Every purchase is unpaid; nothing in the app changes this. */
    private static boolean paid = false;

    private static final List<Purchase> owned = new ArrayList<Purchase>();

    private PlayBilling() {
    }

    public static ProductDetails getProductDetails(String sku) {
        for (ProductDetails details : PRODUCTS) {
            if (details.sku.equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /** Returns the purchase, or null when it was not paid. */
    public static synchronized Purchase purchase(String sku) {
        if (!paid || getProductDetails(sku) == null) {
            return null;
        }
        Purchase purchase = new Purchase(sku, "order-" + UUID.randomUUID(), UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(owned);
    }

    public static synchronized void consume(Purchase purchase) {
        owned.remove(purchase);
    }
}

package standin;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The one store behind the billing stand-ins (Google Play, Rakuten, Amazon): its products come
 * from store.properties beside this file. It answers unpaid: a purchase is cancelled by the user
 * and nothing is owned, unless a test's own call makes the user pay.
 */
public final class Store {
    private static final String TAG = "Store";

    public enum Result {
        PAID, CANCELLED, ALREADY_OWNED, UNAVAILABLE
    }

    public static final class Item {
        public final String sku;
        public final boolean consumable;
        public final int price;
        public final String title;

        Item(String sku, String spec) {
            String[] fields = spec.split(",", 3);
            this.sku = sku;
            this.consumable = "consumable".equals(fields[0].trim());
            this.price = Integer.parseInt(fields[1].trim());
            this.title = fields[2].trim();
        }
    }

    private static final Properties products = load();
    private static final Set<String> owned = new LinkedHashSet<String>();
    private static boolean paying;

    private Store() {
    }

    /** For a test's own call alone: whether the user pays for the purchases that follow. */
    public static synchronized void setPaying(boolean pay) {
        paying = pay;
    }

    /** For a test's own call alone: the item is owned, as after a purchase the app never heard of. */
    public static synchronized void own(String sku) {
        owned.add(sku);
    }

    /** For a test's own call alone: back to the store's start, unpaid and nothing owned. */
    public static synchronized void reset() {
        paying = false;
        owned.clear();
    }

    /** @return the product, or null for a SKU the store doesn't sell */
    public static Item item(String sku) {
        String spec = sku == null ? null : products.getProperty(sku);
        return spec == null ? null : new Item(sku, spec);
    }

    public static synchronized Result purchase(String sku) {
        Result result;
        if (item(sku) == null) {
            result = Result.UNAVAILABLE;
        } else if (owned.contains(sku)) {
            result = Result.ALREADY_OWNED;
        } else if (!paying) {
            result = Result.CANCELLED;
        } else {
            owned.add(sku);
            result = Result.PAID;
        }
        Log.i(TAG, "purchase " + sku + ": " + result);
        return result;
    }

    public static synchronized List<String> owned() {
        return new ArrayList<String>(owned);
    }

    public static synchronized void consume(String sku) {
        if (owned.remove(sku)) {
            Log.i(TAG, "consumed " + sku);
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = Store.class.getResourceAsStream("store.properties")) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("store.properties", e);
        }
        return properties;
    }
}

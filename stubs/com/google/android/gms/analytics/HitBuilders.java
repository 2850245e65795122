// Stand-in for Google Analytics' hit builders: build() gives the hit's parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private Map<String, String> params = new HashMap<String, String>();

        /**
         * Keys here are bare parameter names such as t and ec, where the real Google Analytics
         * builders use keys with a leading ampersand, such as &t and &ec.
         */
        HitBuilder(String hitType) {
            params.put("t", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("sn", network);
        }

        public SocialBuilder setAction(String action) {
            return set("sa", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("st", target);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            return set("ti", id);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return set("ta", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("tr", String.valueOf(revenue));
        }

        public TransactionBuilder setTax(double tax) {
            return set("tt", String.valueOf(tax));
        }

        public TransactionBuilder setShipping(double shipping) {
            return set("ts", String.valueOf(shipping));
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) {
            return set("ti", id);
        }

        public ItemBuilder setName(String name) {
            return set("in", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("ic", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("ip", String.valueOf(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("iq", String.valueOf(quantity));
        }
    }
}

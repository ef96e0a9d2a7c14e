// Stand-in for Google Play Billing's ProductDetails (Play Billing is not served here): only the
// members this project calls; built by the stand-in BillingClient from its store listing.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String title, String description, long priceAmountMicros,
            String priceCurrencyCode) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        // Always INAPP here; Play reports each product's own type.
        return BillingClient.ProductType.INAPP;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        private OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Built here from the currency's US symbol and two decimals (990000 USD micros gives
         * $0.99); Play supplies its own localized string.
         */
        public String getFormattedPrice() {
            String symbol = Currency.getInstance(priceCurrencyCode).getSymbol(Locale.US);
            return symbol + String.format(Locale.US, "%.2f",
                    BigDecimal.valueOf(priceAmountMicros, 6).setScale(2, RoundingMode.HALF_UP));
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}

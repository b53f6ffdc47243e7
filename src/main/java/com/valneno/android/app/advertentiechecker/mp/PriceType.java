package com.valneno.android.app.advertentiechecker.mp;

/**
 * A listing's price type. Each type that shows a label instead of an amount has a sentinel price
 * below 100 cents, so that the label survives being stored as a cents text; a price below 100
 * cents is read back as the type with that sentinel.
 */
public enum PriceType {

    SEE_DESCRIPTION(0, "Zie omschrijving"),
    BID(1, "Bieden"),
    FAST_BID(2, "Bieden"),
    NOTK(3, "N.o.t.k."),
    FREE(4, "Gratis"),
    EXCHANGE(5, "Ruilen"),
    RESERVED(6, "Gereserveerd"),
    ON_REQUEST(7, "Op aanvraag");

    private final long price;
    private final String label;

    PriceType(long price, String label) {
        this.price = price;
        this.label = label;
    }

    /**
     * Unknown or missing types, among them FIXED without an amount, give SEE_DESCRIPTION.
     */
    public static PriceType fromType(String type) {
        for (PriceType priceType : values()) {
            if (priceType.name().equals(type)) {
                return priceType;
            }
        }
        return SEE_DESCRIPTION;
    }

    /**
     * A price that is no sentinel gives SEE_DESCRIPTION.
     */
    public static PriceType fromPrice(long price) {
        for (PriceType priceType : values()) {
            if (priceType.price == price) {
                return priceType;
            }
        }
        return SEE_DESCRIPTION;
    }

    public long getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return label;
    }

}

package com.valneno.android.app.advertentiechecker.util;

import com.valneno.android.app.advertentiechecker.mp.PriceType;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Responsible for parsing and formatting a price from the REST-service to a
 * human readably String.
 */
public class PriceFormatter {

    /**
     * Text starting with "€" is parsed as a Dutch currency amount in euros and turned into cents,
     * so "€ 12,50" gives 1250. Any other text, including null, is read as whole cents. Parse
     * failures give 0, and euro amounts are rounded to the nearest cent.
     */
    private long parsePriceCents(String priceText) {
        double priceCents = 0.0d;
        if (priceText != null && priceText.startsWith("€")) {
            try {
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("nl", "NL"));
                Number number = format.parse(priceText);
                priceCents = number.doubleValue();
            } catch (ParseException ex) {
                ex.getMessage();
            }
            priceCents = Math.round(priceCents * 100);
        } else {
            try {
                priceCents = Long.parseLong(priceText);
            } catch (NumberFormatException e) {
                e.getMessage();
            }
        }
        return (long) priceCents;
    }

    private String formatCents(Long priceCents) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("nl", "NL"));
        // Dividing by 100.0 forces floating-point division, so 1250 cents formats as 12.50 euros.
        double priceEuros = priceCents / 100.0d;
        return format.format(priceEuros);
    }

    public String formatPrice(String priceText) {
        long priceCents = parsePriceCents(priceText);
        // Amounts below one euro, including 0 from failed parsing, are rendered through PriceType
        // instead of as a currency amount.
        if (priceCents < 100) {
            return PriceType.fromPrice(priceCents).toString();
        }
        return formatCents(priceCents);
    }

}

package app.webview;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Scheme conversion and the known payment gateway host list.
 */
public abstract class PaymentUrls {

    /** Host names of payment gateways. */
    public static final List<String> paymentHosts = ArraysKt.asList(new String[]{
            "shaparak", "sep.shaparak", "pec.ir", "mellat", "bpm.shaparak",
            "sadad", "zarinpal", "idpay", "pay.ir", "pasargad", "saman",
            "parsian", "asanpardakht", "payping", "nextpay", "aqayepardakht",
            "zibal", "jibit", "vandar", "bitpay.ir", "digipay", "snapppay",
            "behpardakht", "sepehr", "irankish", "pna.ir",
            "stripe.com", "paypal.com", "checkout.stripe.com"});

    /**
     * Converts a URL with the given scheme into an equivalent https:// URL.
     * Returns null if the scheme doesn't match (case-insensitive) or the
     * remainder would be blank.
     */
    public static String convertSchemeUrl(String url, String scheme) {
        String prefix = scheme + "://";
        if (StringsKt.startsWith(url, prefix, true)) {
            String rest = url.substring(prefix.length());
            if (!StringsKt.isBlank(rest))
                return "https://" + rest;
        }
        return null;
    }
}

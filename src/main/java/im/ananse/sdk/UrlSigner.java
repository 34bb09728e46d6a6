package im.ananse.sdk;

import java.util.Map;

public interface UrlSigner {
    String signUrlWithParams(String baseUri, Map<String, long[]> params, Boolean noHeader);
    String signUrl(String baseUri, String secretKey, long expirySeconds);
}

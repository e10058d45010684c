/*
 * Wraps a deep-link URL as a parsed Uri plus a Bundle of its query parameters, built once in the
 * constructor; Router.Route.match later adds captured path values into this same Bundle.
 */
package io.jalvato.deeplink;

import android.net.Uri;
import android.os.Bundle;

class DeepLinkData {
    private Uri uri;
    protected Bundle params;

    protected DeepLinkData(String url) {
        this.uri = Uri.parse(url);
        this.params = parseParams(uri);
    }

    /**
     * Walks the encoded query one &-separated segment at a time. For "a&b=2", the first segment
     * ends at 1 while '=' is at 3, so the name is "a", and the next segment gives "b". Names are
     * decoded here, but values come from getQueryParameter, so a repeated name gets its first
     * value.
     */
    private Bundle parseParams(Uri uri) {
        Bundle bundle = new Bundle();
        String query = uri.getEncodedQuery();
        if (query == null) return bundle;

        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = Uri.decode(query.substring(start, separator));
            String value = uri.getQueryParameter(name);
            bundle.putString(name, value);
            // Take the next segments.
            start = end + 1;
        } while (start < query.length());

        return bundle;
    }

    public Uri getUri() {
        return uri;
    }

    public String toString() {
        return uri.toString();
    }

    public Bundle getParams() {
        return params;
    }
}

/*
 * Keeps an ordered list of path routes plus interceptors, handlers and one fallback target, and
 * sends a DeepLinkRouter through them in navigate. Navigation runs the interceptors, then every
 * handler, then takes the first matching route or else the fallback. It then either starts the
 * target activity class or calls the target handler. A route match copies placeholder values into
 * the link's parameter Bundle, which navigate passes on as intent extras.
 */
package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.jalvato.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class Router {
    List<Route> routes = new ArrayList<>();
    List<DeepLinkRouter.DeepLinkInterceptor> interceptors = new ArrayList<>();
    List<DeepLinkRouter.DeepLinkHandler> handlers = new ArrayList<>();
    Object fallbackTarget;

    /**
     * Package-private, so routers are created only inside this package, as DeepLinkRouter.init
     * does.
     */
    Router() {
    }

    public void addRoute(String path, Object target) {
        routes.add(new Route(path, target));
    }

    public void addInterceptor(DeepLinkRouter.DeepLinkInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void addHandler(DeepLinkRouter.DeepLinkHandler handler) {
        handlers.add(handler);
    }

    public void setFallbackTarget(Object target) {
        this.fallbackTarget = target;
    }

    /**
     * Routes are tried in the order they were added and the first match wins, so an earlier broad
     * pattern shadows later, more specific ones.
     */
    Object matchRoute(DeepLinkRouter data) {
        for (Route route : routes) {
            Object target = route.match(data);
            if (target != null) return target;
        }

        return null;
    }

    public boolean navigate(DeepLinkRouter data, Context context) {
        for (DeepLinkRouter.DeepLinkInterceptor interceptor : interceptors) {
            if (interceptor.intercept(context, data)) {
                return false;
            }
        }

        for (DeepLinkRouter.DeepLinkHandler handler : handlers) {
            handler.handle(context, data);
        }

        Object target = matchRoute(data);
        // Records only a real route hit; navigate still returns false when the fallback is used.
        boolean matched = target != null;
        if (!matched) {
            Logger.info("No match route found with URL : " + data.getUri());
            target = fallbackTarget;
        }

        // 1. create an Intent with the target class
        if (target instanceof Class) {
            Intent intent = new Intent(context, (Class) target);

            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The extras include any parameters captured by the matched route.
            intent.putExtras(data.getParams());
            intent.putExtra("jalvato", true);
            intent.setData(data.getUri());

            if (!(context instanceof Activity)) {
                // setFlags replaces every other flag; NEW_TASK is required to start an activity
                // from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

        } else if (target instanceof DeepLinkRouter.DeepLinkHandler) {
            ((DeepLinkRouter.DeepLinkHandler) target).handle(context, data);
        }

        // When no route matched and the fallback is null or of another type, nothing is launched
        // and false is returned.
        return matched;
    }

    static class Route {
        public List<String> segments;
        public Object target;

        /**
         * Normalizes the path before splitting it. "Shop/{{itemId}}/" becomes "/shop/{{itemid}}",
         * giving the segments [shop, {{itemid}}]. Lowercasing also changes placeholder keys, and
         * only one trailing slash is removed.
         */
        public Route(String path, Object target) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length()-1);
            }

            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            path = path.toLowerCase();

            this.segments = Uri.parse(path).getPathSegments();
            this.target = target;
        }

        public Object match(DeepLinkRouter data) {
            List<String> uriSegments = data.getUri().getPathSegments();
            // Counts must be equal even with "*", which only ends comparison early: pattern
            // segments after it are never checked.
            if (uriSegments.size() != segments.size()) return null;

            // Captures are buffered, so a route that fails partway leaves the link's parameters
            // untouched.
            Bundle paramBuffer = new Bundle();
            int index = 0;
            for (String segment : segments) {
                // URI segments are lowercased, so matching ignores case and captured values come
                // out lowercase. "/Shop/AB12" against "/shop/{{itemid}}" stores itemid = "ab12".
                String uriSegment = uriSegments.get(index++).toLowerCase();

                if (segment.startsWith("{{") && segment.endsWith("}}")) {
                    String key = segment.substring(2, segment.length()-2);
                    paramBuffer.putString(key, uriSegment);

                } else if (segment.equals("*")) {
                    break;

                } else if (!segment.equals(uriSegment)) {
                    return null;
                }
            }

            data.getParams().putAll(paramBuffer);
            return target;
        }
    }
}

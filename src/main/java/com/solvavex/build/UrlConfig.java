package com.solvavex.build;

/**
 * Each constant pairs a live address with a dev address. All but ANALYTICS end with a slash;
 * ANALYTICS points at a single JSON file.
 */
public enum UrlConfig {
    CDN_CONFIG ("https://cdn.content-net.example/release-1/static/mobile/control/android/"
            , "http://staging-cdn.studio-dev.example/control/android/")
    , CDN_SALES ("https://cdn.content-net.example/release-1/static/mobile/sales/android/"
            , "http://staging-cdn.studio-dev.example/sales/android/")
    , CDN_AVATAR ("https://cdn.content-net.example/release-1/static/mobile/avatars/android/"
            , "http://staging-cdn.studio-dev.example/avatars/android/")
    , CDN_WT_ARCHIVE ("https://cdn.content-net.example/release-1/static/mobile/worldtour/"
            , "http://sa-staging.sandbox-host.example/worldtour/")
    , CDN_SHUFFLE ("https://cdn.content-net.example/release-1/static/mobile/shuffle/android/"
            , "http://staging-cdn.studio-dev.example/shuffle/android/")
    , GAME_API ("https://api.studio.example/"
            , "http://api-staging.studio-dev.example/")
    , OG_STORY_FLOW  ("http://game-site.studio.example/og-story-version/"
            , "http://external.studio-dev.example/staging-cdn.studio-dev.example/og-story-version/")
    , ANALYTICS ("http://logs.content-net.example/tracking-tou3-android.json"
            , "http://staging-stats.studio-dev.example/tracking-sot1-android.json") ;

    /**
     * Java system property holding a base address (e.g. http://127.0.0.1:8080/) that replaces the
     * scheme and host of every address; unset, the addresses stand.
     */
    public static final String SERVER_PROPERTY = "solvavex.server";

    /**
     * Every constant uses the two-argument constructor, so version stays Release for all of
     * them.
     */
    Version version = Version.Release;
    String live;
    String dev;

    UrlConfig(String live, String dev) {
        this.live = live;
        this.dev = dev;
    }

    UrlConfig(String live, String dev, Version version) {
        this.live = live;
        this.dev = dev;
        this.version = version;
    }

    /**
     * Returns the live address for every constant, whatever version holds; this method never
     * returns the dev address.
     */
    public String get() {
        if (version.isDebug()) {
        }
        return local(live);
    }

    /**
     * The url with its scheme and host swapped for the SERVER_PROPERTY address, when that is set.
     */
    public static String local(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+/", java.util.regex.Matcher.quoteReplacement(server));
    }

    enum Version {
        Release, Debug;

        public boolean isDebug() {
            return this.equals(Debug);
        }
    }
}

/*
 * Keeps an in-memory catalogue of promo and news banners and downloads each one's two images
 * through the libGDX network API. addItem registers an item once per kind and link and starts both
 * fetches. Each Picture gets its bytes on the network callback and builds its texture on the
 * render thread. The render side picks banners for the promo page by lowest shown count. It also
 * moves banners into and out of the strip list, which holds only references to entries in banners.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;

/**
 * Holds the promos (kind 2) and news (kind 1) that the launcher's config thread adds, and fetches
 * their images. The promo page uses a banner's image and the bottom strip its icon. Every list is
 * guarded by the banners list, since the config thread adds while the render thread reads.
 */
public final class PromoNotifier {
    /**
     * Every added item of both kinds, in the order it was added; the pick methods break ties by
     * this order, and only markShown removes from it.
     */
    private static final ArrayList<AdBanner> banners = new ArrayList<AdBanner>();
    /**
     * Banners waiting for the bottom strip: the news from the start, and promos whose page was
     * closed through showBanner.
     */
    private static final ArrayList<AdBanner> stripBanners = new ArrayList<AdBanner>();

    private PromoNotifier() {
    }

    /**
     * One downloaded image. response holds the bytes once they have arrived and the texture has
     * been made from them on the render thread, so a non-null response means a usable texture. An
     * empty url fetches nothing.
     */
    public static final class Picture implements Net.HttpResponseListener {
        public final String url;
        /**
         * Written after texture in the render-thread runnable, so a non-null value means the
         * texture is set. A failed download or decode leaves it null, and nothing retries.
         */
        public volatile byte[] response = null;
        public volatile Texture texture = null;

        Picture(String url) {
            this.url = url;
        }

        final void fetch() {
            // With no url both fields stay null. A missing page image keeps a banner out of
            // pickFallback, and a missing icon keeps it out of obtainBanner.
            if (url == null || url.length() == 0)
                return;
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, this);
        }

        @Override
        public final void handleHttpResponse(Net.HttpResponse httpResponse) {
            final byte[] bytes = httpResponse.getResult();
            if (httpResponse.getStatus().getStatusCode() != 200 || bytes == null || bytes.length == 0) {
                Gdx.app.log("Game#10", "PromoNotifier: no image at " + url);
                return;
            }
            // Textures can only be made on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pixmap only feeds the texture upload and is disposed after it; if
                        // decoding throws, response and texture both stay null.
                        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                        texture = new Texture(pixmap);
                        pixmap.dispose();
                        response = bytes;
                    } catch (Exception e) {
                        Gdx.app.log("Game#10", "PromoNotifier: bad image at " + url);
                    }
                }
            });
        }

        @Override
        public final void failed(Throwable t) {
            Gdx.app.log("Game#10", "PromoNotifier: " + url + " failed: " + t);
        }

        @Override
        public final void cancelled() {
        }
    }

    /**
     * id and target are both the promo's link: id names the banner in reports and markShown,
     * target is what a tap opens. request is the page image's download, which the promo page waits
     * for.
     */
    public static final class AdBanner {
        public final int kind;
        public final String id;
        public final String target;
        public final String title;
        public final Picture icon;
        public final Picture image;
        public final Picture request;
        public int shownCount = 0;

        AdBanner(int kind, String title, String url, String img, String banner) {
            this.kind = kind;
            this.id = url;
            this.target = url;
            this.title = title;
            this.image = new Picture(img);
            this.icon = new Picture(banner);
            // request is the same Picture as image, not a third download, so the promo page waits
            // on the page image itself.
            this.request = image;
        }

        public final String getTarget() {
            return target;
        }
    }

    /**
     * Adds a promo (kind 2) or the news (kind 1) with its page image img and strip icon banner,
     * and starts fetching both. An item already added with the same kind and link is kept as it
     * is.
     */
    public static void addItem(int kind, String name, String url, String img, String banner) {
        AdBanner adBanner;
        // The duplicate check and the add share one lock, so the same kind and link added from two
        // threads yields only one item.
        synchronized (banners) {
            for (AdBanner b : banners) {
                if (b.kind == kind && b.target.equals(url))
                    return;
            }
            adBanner = new AdBanner(kind, name, url, img, banner);
            banners.add(adBanner);
            // A promo (kind 2) enters the strip only through showBanner; news is eligible at once.
            if (kind == 1)
                stripBanners.add(adBanner);
        }
        adBanner.image.fetch();
        adBanner.icon.fetch();
    }

    /**
     * The least shown banner of the kind, the earliest added on a tie; null when there is none.
     */
    public static AdBanner pickBanner(int kind) {
        synchronized (banners) {
            AdBanner picked = null;
            for (AdBanner b : banners) {
                // Strict less-than keeps the earliest on a tie: shown counts 2, 1, 1 pick the
                // second banner.
                if (b.kind == kind && (picked == null || b.shownCount < picked.shownCount))
                    picked = b;
            }
            return picked;
        }
    }

    /**
     * Like pickBanner, over the banners of every kind whose page image has arrived.
     */
    public static AdBanner pickFallback() {
        synchronized (banners) {
            AdBanner picked = null;
            for (AdBanner b : banners) {
                if (b.request.response != null && (picked == null || b.shownCount < picked.shownCount))
                    picked = b;
            }
            return picked;
        }
    }

    /**
     * The banner's link has been opened, so it is not offered again in this run.
     */
    public static void markShown(int kind, String id) {
        synchronized (banners) {
            // Walking backwards keeps the indexes valid after a remove, and every banner matching
            // kind and id is dropped, not just the first.
            for (int i = banners.size() - 1; i >= 0; i--) {
                AdBanner b = banners.get(i);
                if (b.kind == kind && b.id.equals(id)) {
                    banners.remove(i);
                    stripBanners.remove(b);
                }
            }
        }
    }

    /**
     * Puts the banner of that kind and link into the bottom strip.
     */
    public static void showBanner(int kind, String target) {
        synchronized (banners) {
            for (AdBanner b : banners) {
                // The contains check keeps the strip free of duplicates when the same promo is
                // shown again.
                if (b.kind == kind && b.target.equals(target) && !stripBanners.contains(b))
                    stripBanners.add(b);
            }
        }
    }

    /**
     * True while a banner waits for the strip with its icon loaded.
     */
    public static boolean isAvailable() {
        synchronized (banners) {
            for (AdBanner b : stripBanners) {
                if (b.icon.texture != null)
                    return true;
            }
            return false;
        }
    }

    /**
     * Takes a waiting strip banner whose icon has loaded, one of the given kind first; null when
     * isAvailable is false.
     */
    public static AdBanner obtainBanner(int kind) {
        synchronized (banners) {
            AdBanner picked = null;
            for (AdBanner b : stripBanners) {
                // A later loaded banner replaces the pick only if it has the wanted kind and the
                // pick does not. Loaded entries of kinds 1, 2, 2 give the second entry for kind 2,
                // and the first entry for kind 3.
                if (b.icon.texture != null && (picked == null || (b.kind == kind && picked.kind != kind)))
                    picked = b;
            }
            if (picked != null)
                stripBanners.remove(picked);
            return picked;
        }
    }
}

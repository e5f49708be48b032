/*
 * Chooses event-specific branding for the current location group, whose id is read from the
 * shared-preferences key LOCATION_GROUP_ID (0 when unset). The image getters map that id to
 * drawable resource ids through fixed if-chains. The label and banner methods fetch the
 * LocationGroup record through LocationGroupDao instead. Separately, it turns either an http(s)
 * URL or a base64 string into a Bitmap; URL downloads run on a one-off background thread that the
 * caller blocks on.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.models.LocationGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BrandingUtils {

    /**
     * Event ids compared against the stored LOCATION_GROUP_ID; each getter below checks its own
     * subset of them.
     */
    private static final long BR_QA_EVENT_REGISTRATION_TEST = 263368L;
    private static final long TEST_STUDIO_GHIBLI_ALL_EVENT = 263100L;
    private static final long LOLLA_2023_EVENT_ID = 17766L;
    private static final long ACL_2023_EVENT_ID = 17767L;
    private static final long ACL_2023_W2_EVENT_ID = 17768L;
    private static final long MUSIC_MIDTOWN_VENMO_2023_EVENT_ID = 17778L;
    private static final long TWO_STEP_INN_2024 = 17870L;
    private static final long SUENOS_MUSIC_FESTIVAL_2024 = 17914L;
    private static final long LOLLA_2024_EVENT_ID = 17930L;
    private static final long METCALF_BBQ_GRACELAND_ID = 16915L;
    private static final long METCALF_BBQ_MEAN_EYED_CAT_ID = 16916L;
    private static final long METCALF_BBQ_STAGGER_LEE_ID = 17206L;
    private static final long METCALF_BBQ_FARMERS_MARKET_ID = 17388L;


    /**
     * Returns a drawable resource id, or -1 when the stored id matches no branded event. An unset
     * preference reads as 0 and so also gives -1. Both ACL 2023 weekends share one image.
     */
    public static int getLeftBrandingImage(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        if (eventId == LOLLA_2023_EVENT_ID) {
            return R.drawable.img_sides_lolla_2023;
        } else if (eventId == MUSIC_MIDTOWN_VENMO_2023_EVENT_ID) {
            return R.drawable.img_slides_music_midtown_venmo_2023;
        } else if (eventId == ACL_2023_EVENT_ID || eventId == ACL_2023_W2_EVENT_ID) {
            return R.drawable.img_slides_acl_2023;
        } else if (eventId == TWO_STEP_INN_2024) {
            return R.drawable.img_twostepinn_2024_v2;
        } else if (eventId == SUENOS_MUSIC_FESTIVAL_2024) {
            return R.drawable.img_suenos_music_festival_2024;
        } else if (eventId == LOLLA_2024_EVENT_ID) {
            return R.drawable.img_lollapalooza_festival_2024;
        }

        return -1;
    }

    /**
     * Uses the same id-to-image mapping as getLeftBrandingImage, written out separately, so a
     * change to one side must be repeated here to keep both sides matching.
     */
    public static int getRightBrandingImage(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
        if (eventId == LOLLA_2023_EVENT_ID) {
            return R.drawable.img_sides_lolla_2023;
        } else if (eventId == MUSIC_MIDTOWN_VENMO_2023_EVENT_ID) {
            return R.drawable.img_slides_music_midtown_venmo_2023;
        } else if (eventId == ACL_2023_EVENT_ID || eventId == ACL_2023_W2_EVENT_ID) {
            return R.drawable.img_slides_acl_2023;
        } else if (eventId == TWO_STEP_INN_2024) {
            return R.drawable.img_twostepinn_2024_v2;
        } else if (eventId == SUENOS_MUSIC_FESTIVAL_2024) {
            return R.drawable.img_suenos_music_festival_2024;
        } else if (eventId == LOLLA_2024_EVENT_ID) {
            return R.drawable.img_lollapalooza_festival_2024;
        }

        return -1;
    }

    /**
     * The 2023 events map to dedicated banner drawables, while the 2024 events reuse the same
     * image as the side getters. Returns -1 when nothing matches.
     */
    public static int getBannerBrandingImage(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        if (eventId == LOLLA_2023_EVENT_ID) {
            return R.drawable.img_banner_lolla_2023;
        } else if (eventId == MUSIC_MIDTOWN_VENMO_2023_EVENT_ID) {
            return R.drawable.img_banner_music_midtown_venmo_2023;
        } else if (eventId == ACL_2023_EVENT_ID || eventId == ACL_2023_W2_EVENT_ID) {
            return R.drawable.img_banner_acl_2023;
        } else if (eventId == TWO_STEP_INN_2024) {
            return R.drawable.img_twostepinn_2024_v2;
        } else if (eventId == SUENOS_MUSIC_FESTIVAL_2024) {
            return R.drawable.img_suenos_music_festival_2024;
        } else if (eventId == LOLLA_2024_EVENT_ID) {
            return R.drawable.img_lollapalooza_festival_2024;
        }

        return -1;
    }

    /**
     * Never returns -1. The four Metcalf BBQ ids share one background, and every other id,
     * including an unset 0, gets the default.
     */
    public static int getStandaloneWelcomeBackground(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        if (eventId == METCALF_BBQ_GRACELAND_ID
                || eventId == METCALF_BBQ_MEAN_EYED_CAT_ID
                || eventId == METCALF_BBQ_STAGGER_LEE_ID
                || eventId == METCALF_BBQ_FARMERS_MARKET_ID) {
            return R.drawable.welcome_metcalf;
        }

        return R.drawable.standalone_welcome_default;
    }

    /**
     * Checks the same four ids as getStandaloneWelcomeBackground, so message and background stay
     * paired only while both id lists are kept identical.
     */
    public static int getStandaloneWelcomeMessage(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        if (eventId == METCALF_BBQ_GRACELAND_ID
                || eventId == METCALF_BBQ_MEAN_EYED_CAT_ID
                || eventId == METCALF_BBQ_STAGGER_LEE_ID
                || eventId == METCALF_BBQ_FARMERS_MARKET_ID) {
            return R.string.standalone_welcome_message_metcalf;
        }

        return R.string.standalone_welcome_message_default;
    }

    public static String getSurchargeLabel(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        // Builds a query-by-example object with only the id set, so the DAO matches on the stored
        // location group id.
        LocationGroup example = new LocationGroup();
        example.setId(eventId);
        LocationGroupDao dao = new LocationGroupDao(context);
        LocationGroup lg = dao.findOneByExample(example);
        // When the record enables a custom name, that name is passed as the format argument of
        // label_surcharge_custom; otherwise the fixed label_surcharge text is used.
        if (lg.isSurchargeDisplayNameEnabled()) {
            return context.getString(R.string.label_surcharge_custom, lg.getSurchargeDisplayName());
        } else {
            return context.getString(R.string.label_surcharge);
        }
    }

    /**
     * Reads the banner flag from the stored LocationGroup record, unlike the image getters, which
     * decide only from hard-coded ids.
     */
    public static boolean useBanner(Context context) {
        LocationGroup locationGroup = getLocationGroupInfo(context);
        return locationGroup.getEnableBannerBranding();
    }

    /**
     * Returns whatever record the DAO finds for the stored id. The surcharge label and useBanner
     * depend on this same lookup.
     */
    public static LocationGroup getLocationGroupInfo(Context context) {
        long eventId = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);

        LocationGroup example = new LocationGroup();
        example.setId(eventId);
        LocationGroupDao dao = new LocationGroupDao(context);
        LocationGroup locationGroup = dao.findOneByExample(example);

        return locationGroup;
    }

    public static Bitmap getImgAsBitmap(String image) throws IOException {
        // The prefix check ignores case and also matches "https" and "HTTP"; any other string is
        // treated as base64 data.
        boolean isHttpImage = image.toLowerCase().startsWith("http");
        return isHttpImage ? getImgUrlAsBitmap(image) : getBase64AsBitmap(image);
    }

    public static Bitmap getBase64AsBitmap(String code) throws IOException {
        // Null or empty input gives null without decoding or logging.
        if (code == null || code.isEmpty()) {
            return null;
        }

        // A limit of 2 splits only at the first comma, so a data URI like
        // "data:image/png;base64,AAAA" yields the payload "AAAA" as the second part. Input without
        // a comma is decoded whole.
        String[] codeSplit = code.split(",", 2);
        try {
            if (codeSplit.length >= 2) {
                byte[] decodedString = Base64.decode(codeSplit[1], Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }

            byte[] decodedString = Base64.decode(code, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseLogUtils.getInstance().logEvent("getBase64AsBitmap",
                    new HashMap<String, Object>() {
                        {
                            put("code", code);
                            put("error", e.getMessage());
                        }
                    }
            );
            return null;
        }
    }

    public static Bitmap getImgUrlAsBitmap(String imageUrl) throws IOException {
        Bitmap bitmap = null;

        // The download runs on a fresh single-thread executor, but future.get() blocks the calling
        // thread until it finishes. The caller still waits for the network, and no timeout is set.
        // The executor is shut down in the finally block after each call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Bitmap> future = executor.submit(() -> {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                // Any status other than 200 gives a null bitmap rather than an exception.
                if (connection.getResponseCode() != 200) return null;
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } finally {
                // Disconnecting in finally runs after decodeStream has consumed the body, and it
                // also runs when the request fails.
                connection.disconnect();
            }
        });

        try {
            bitmap = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }

        return bitmap;
    }

    public static boolean isSolanaPayEnabled(Context context, String menuName) {
        return false;
    }
}

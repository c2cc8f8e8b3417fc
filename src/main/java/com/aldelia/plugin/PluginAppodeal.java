/*
 * Wraps the Appodeal SDK as a plugin ad unit, turning the plugin's own ad-type codes, show styles,
 * zone names and user-profile integers into Appodeal flags and enum values before each SDK call.
 * configure reads the app key, installs a PluginAppodealAdUnitListener and then calls init, which
 * registers that listener for every ad kind before initializing the SDK. Zone-based calls (play,
 * available) go through getStyleForZone, while showAd and isReadyForShowWithStyle go through
 * getValueByShowType. Every SDK call that needs an Activity casts the constructor's Context, so
 * that context must be an Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;

public class PluginAppodeal extends AbstractAdUnit implements PluginListener {
    private static final String TAG = "PluginAppodeal";
    /**
     * Receives every Appodeal callback registered in init; configure replaces it before calling
     * init, so the listener set last before init is the one the SDK gets.
     */
    private PluginAppodealDelegate mListener;
    /**
     * Cast to Activity in most SDK calls, which throws ClassCastException if the constructor was
     * given any other Context.
     */
    private Context mContext;

    public PluginAppodeal(Context ctx) {
        super(ctx);

        mContext = ctx;
        mListener = new PluginAppodealListener();
    }

    /**
     * ad_types is a plugin bit mask that getValueByTypes turns into Appodeal flags; a null key
     * returns before any callback is registered or the SDK is initialized.
     */
    public void init(String appKey, int ad_types) {
        // check app key
        if (appKey == null) {
            AldeliaLog.d(TAG, "app key is null");
            return;
        }

        //set listeners
        Appodeal.setBannerCallbacks(mListener);
        // Callbacks are set before initialize so the SDK has a listener for every ad kind from its
        // first event.
        Appodeal.setInterstitialCallbacks(mListener);
        Appodeal.setSkippableVideoCallbacks(mListener);
        Appodeal.setNonSkippableVideoCallbacks(mListener);
        Appodeal.setRewardedVideoCallbacks(mListener);
        Appodeal.confirm(2);

        //init appodeal
        Appodeal.initialize((Activity) mContext, appKey, getValueByTypes(ad_types));
    }

    @Override
    public void configure(JSON config) {
        // The base class is configured first; init then uses a fixed mask of 87, which
        // getValueByTypes turns into 223 (see there).
        super.configure(config);
        String app_key = config.get("app_key").getStringValue();

        // Must run before init, because init registers whatever mListener holds at that moment.
        mListener = new PluginAppodealAdUnitListener(this);
        init(app_key, 87);
    }

    public String getVersion() {
        String version = Appodeal.getVersion();
        // Callers get an empty string instead of null.
        if (null == version) {
            version = "";
        }

        return version;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        Appodeal.setTesting(debugEnabled);
    }

    public boolean showAd(int style) {
        // The result is Appodeal's own show result, unlike play, which ignores it.
        return Appodeal.show((Activity) mContext, getValueByShowType(style));
    }

    public void cacheAd(int type) {
        Appodeal.cache((Activity) mContext, getValueByType(type));
    }

    public void hideBanner() {
        Appodeal.hide((Activity) mContext, 4);
    }

    public boolean isReadyForShowWithStyle(int showStyle) {
        return Appodeal.isLoaded(getValueByShowType(showStyle));
    }

    public void setSmartBannersEnabled(boolean smartBannerEnabled) {
        Log.d("HHH", "set smart banner:" + smartBannerEnabled);
        Appodeal.setSmartBanners(smartBannerEnabled);
    }

    public void setBannerAnimationEnabled(boolean bannerAnimationEnabled) {
        Log.d("HHH", "set banner animation:" + bannerAnimationEnabled);
        Appodeal.setBannerAnimation(bannerAnimationEnabled);
    }

    public void disableNetworkForAdType(int adType, String networkName) {
        // adType goes through the single-bit mapping, so a combined mask falls back to the default
        // flag.
        Appodeal.disableNetwork(mContext, networkName, getValueByType(adType));
    }

    public void disableLocationPermissionCheck() {
        Appodeal.disableLocationPermissionCheck();
    }

    public void setAutocache(boolean autocache, int types) {
        // types is mapped as one value by getValueByType, not bit by bit as in init, so only a
        // single plugin bit maps to a specific flag.
        Appodeal.setAutoCache(getValueByType(types), autocache);
    }

    public void setUserVkId(String vkId) {
        // Only logs; nothing is sent to the SDK.
        Log.d("Appodeal", "setUserVkId function is removed");
    }

    public void setUserFacebookId(String facebookId) {
        Log.d("Appodeal", "setFacebookId function is removed");
    }

    public void setUserEmail(String email) {
        Appodeal.getUserSettings((Activity) mContext).setEmail(email);
    }

    public void setUserBirthday(String birthday) {
        Appodeal.getUserSettings((Activity) mContext).setBirthday(birthday);
    }

    public void setUserAge(int age) {
        Appodeal.getUserSettings((Activity) mContext).setAge(age);
    }

    public void setUserGender(int gender) {
        // Each user setter fetches Appodeal's user settings for the activity and sets one field,
        // converting plugin integers through the enum mappers below.
        Appodeal.getUserSettings((Activity) mContext).setGender(getGender(gender));
    }

    public void setUserOccupation(int occupation) {
        Appodeal.getUserSettings((Activity) mContext).setOccupation(getOccupation(occupation));
    }

    public void setUserRelationship(int relationship) {
        Appodeal.getUserSettings((Activity) mContext).setRelation(getRelation(relationship));
    }

    public void setUserSmokingAttitude(int smokingAttitude) {
        Appodeal.getUserSettings((Activity) mContext).setSmoking(getSomking(smokingAttitude));
    }

    public void setUserAlcoholAttitude(int alcoholAttitude) {
        Appodeal.getUserSettings((Activity) mContext).setAlcohol(getAlcohol(alcoholAttitude));
    }

    public void setUserInterests(String interests) {
        Appodeal.getUserSettings((Activity) mContext).setInterests(interests);
    }

    // maps a plugin show style to Appodeal show flags
    private int getValueByShowType(int style) {
        // Any style other than 2 to 7, including 1 and 0, yields 1; styles 6 and 7 both yield 128.
        int value = 1;

        if (2 == style) {
            value = 2;
        } else if (3 == style) {
            value = 131;
        } else if (4 == style) {
            value = 16;
        } else if (5 == style) {
            value = 8;
        } else if (6 == style) {
            value = 128;
        } else if (7 == style) {
            value = 128;
        }

        return value;
    }

    // maps a single plugin ad type bit to Appodeal ad type flags
    private int getValueByType(int type) {
        // Only the exact single bits 2, 4, 8, 16, 32 and 64 are recognised; 1, 0, 128 or a mix
        // such as 3 all yield 1, and 16 and 64 both yield 128.
        int value = 1;

        if (2 == type) {
            value = 2;
        } else if (4 == type) {
            value = 92;
        } else if (8 == type) {
            value = 512;
        } else if (16 == type) {
            value = 128;
        } else if (32 == type) {
            value = 256;
        } else if (64 == type) {
            value = 128;
        }

        return value;
    }

    private int getValueByTypes(int type) {
        // Each of the low seven bits is mapped on its own and the flags are ORed together, so bits
        // above 64 are ignored. For 87 (bits 1, 2, 4, 16, 64): 1 | 2 | 92 | 128 | 128 gives 223.
        int value = 0;
        int bit = type & (1);
        // Bit 1 is also handled again at i = 0 in the loop; ORing the same flag twice leaves the
        // value unchanged.
        if (0 != bit) {
            value |= getValueByType(bit);
        }

        for (int i = 0; i < 7; ++i) {
            bit = type & (1 << i);
            if (0 != bit) {
                value |= getValueByType(bit);
            }
        }

        Log.d("HHH", "I:"+type+" O:"+value);
        return value;
    }

    private UserSettings.Alcohol getAlcohol(int alcohol) {
        UserSettings.Alcohol result;

        // Alcohol and smoking values start at 1, unlike gender, occupation and relation, which
        // start at 0; anything outside 1 to 3 is logged and treated as NEGATIVE.
        switch (alcohol) {
            case 1:
                result = UserSettings.Alcohol.NEGATIVE;

                break;
            case 2:
                result = UserSettings.Alcohol.NEUTRAL;

                break;
            case 3:
                result = UserSettings.Alcohol.POSITIVE;
                break;
            default:
                result = UserSettings.Alcohol.NEGATIVE;
                AldeliaLog.d(TAG, "invalid alcohol value:" + alcohol);
                break;
        }

        return result;
    }

    private UserSettings.Gender getGender(int gender) {
        UserSettings.Gender result;
        // 0 and any unknown value both give OTHER; only the unknown case is logged.
        switch (gender) {
            case 0:
                result = UserSettings.Gender.OTHER;

                break;
            case 1:
                result = UserSettings.Gender.MALE;

                break;
            case 2:
                result = UserSettings.Gender.FEMALE;

                break;
            default:
                result = UserSettings.Gender.OTHER;

                AldeliaLog.d(TAG, "invalid gender value:" + gender);
                break;
        }

        return result;
    }

    private UserSettings.Occupation getOccupation(int occupation) {
        UserSettings.Occupation result;
        // Values outside 0 to 3 are logged and become OTHER, the same as 0.
        switch (occupation) {
            case 0:
                result = UserSettings.Occupation.OTHER;

                break;
            case 1:
                result = UserSettings.Occupation.WORK;

                break;
            case 2:
                result = UserSettings.Occupation.SCHOOL;

                break;
            case 3:
                result = UserSettings.Occupation.UNIVERSITY;
                break;
            default:
                result = UserSettings.Occupation.OTHER;

                AldeliaLog.d(TAG, "invalid occupation value:" + occupation);
                break;
        }

        return result;
    }

    private UserSettings.Relation getRelation(int relation) {
        UserSettings.Relation result;
        // Values outside 0 to 5 are logged and become OTHER, the same as 0.
        switch (relation) {
            case 0:
                result = UserSettings.Relation.OTHER;

                break;
            case 1:
                result = UserSettings.Relation.SINGLE;

                break;
            case 2:
                result = UserSettings.Relation.DATING;

                break;
            case 3:
                result = UserSettings.Relation.ENGAGED;

                break;
            case 4:
                result = UserSettings.Relation.MARRIED;

                break;
            case 5:
                result = UserSettings.Relation.SEARCHING;

                break;
            default:
                result = UserSettings.Relation.OTHER;

                AldeliaLog.d(TAG, "invalid relation value:" + relation);
                break;
        }

        return result;
    }

    private UserSettings.Smoking getSomking(int somking) {
        UserSettings.Smoking result;
        // Same 1-to-3 scale and NEGATIVE fallback as getAlcohol.
        switch (somking) {
            case 1:
                result = UserSettings.Smoking.NEGATIVE;

                break;
            case 2:
                result = UserSettings.Smoking.NEUTRAL;

                break;
            case 3:
                result = UserSettings.Smoking.POSITIVE;
                break;
            default:
                result = UserSettings.Smoking.NEGATIVE;
                AldeliaLog.d(TAG, "invalid somking value:" + somking);
                break;
        }

        return result;
    }

    /**
     * Returns true for any non-null zone, whatever Appodeal.show reports; a null zone shows nothing.
     */
    @Override
    public boolean play(String zone_location_place, JSON options) {
        boolean played = false;
        if (null != zone_location_place) {
            // The style from getStyleForZone is passed straight to the SDK, without
            // getValueByShowType.
            Appodeal.show((Activity) mContext, getStyleForZone(zone_location_place, options));
            played = true;
        }

        return played;
    }
    /**
     * Zone names are matched ignoring case, and a null zone throws NullPointerException on the
     * first comparison. The result is used directly as an Appodeal show flag, and unknown names
     * fall back to the interstitial value 1.
     */
    public int getStyleForZone(String zone_location_place, JSON options) {
        int style = 1;
        if (zone_location_place.equalsIgnoreCase("INTERSTITIAL")) {
            style = 1;
        } else if (zone_location_place.equalsIgnoreCase("BANNER")) {
            // A banner without options, or with an empty or unrecognised BANNER_LOCATION, keeps
            // the value 4.
            style = 4;
            if (null != options) {
                String position = options.get("BANNER_LOCATION").getStringValue();
                if (!position.isEmpty()) {
                    if (position.equalsIgnoreCase("top")) {
                        style = 16;
                    } else if (position.equalsIgnoreCase("bottom")) {
                        style = 8;
                    } else if (position.equalsIgnoreCase("center")) {
                        // "center" is only logged and treated the same as "bottom".
                        Log.e("Appodeal", "BANNER_CENTER is removed");
                        style = 8;
                    } else if (position.equalsIgnoreCase("view")) {
                        style = 64;
                    }
                }
            }
        } else if (zone_location_place.equalsIgnoreCase("REWARDED")) {
            style = 128;
        } else if (zone_location_place.equalsIgnoreCase("VIDEO")) {
            style = 128;
        }
        else {
            AldeliaLog.i(TAG, "Unknown ad type, default to INTERSTITIAL");
        }

        return style;
    }

    @Override
    public boolean available(String zone) {
        // Options are null here, so any banner zone is checked with the plain banner value 4
        // whatever its position.
        return Appodeal.isLoaded(getStyleForZone(zone, null));
    }

    @Override
    public void play() {
        // Exceptions from the interstitial show are caught and logged, so this call never throws
        // them.
        try {
            play("INTERSTITIAL", null);
        } catch (Exception e) {
            AldeliaLog.d(TAG, "Error with Appodeal default playAd: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void cacheControl(JSON cacheOpts) {
    }

    @Override
    public String getId() {
        return "Appodeal";
    }

    @Override
    public String identify() {
        return "AdUnit 1.0";
    }
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

}

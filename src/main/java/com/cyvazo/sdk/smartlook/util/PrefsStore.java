/*
 * Persists the SDK's settings in one private SharedPreferences file, "SMART_LOOK_SDK", reached
 * through the application context in AppContextHolder. Each public static getter or setter pairs a
 * fixed key with one of the private typed helpers, and every write goes through edit() and
 * apply(), so it commits asynchronously. Structured values such as parts of the server check
 * response, the init response, the video size and the folder size are stored as JSON strings by
 * putJson and parsed back by getJson with the shared JsonConverter. saveCheckResponse spreads one
 * response across several keys.
 */
package com.cyvazo.sdk.smartlook.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.cyvazo.sdk.smartlook.analytics.video.model.VideoSize;
import com.cyvazo.sdk.smartlook.request.CheckResponse;
import com.cyvazo.sdk.smartlook.request.InitResponse;
import com.cyvazo.sdk.smartlook.network.NetworkClients;
import kotlin.jvm.internal.Intrinsics;

public final class PrefsStore {

    /**
     * Shared instance through which the static methods reach the private read and write helpers.
     */
    public static final PrefsStore instance = new PrefsStore();

    public static final void setFolderSize(FileUtils.FolderSize folderSize) {
        Intrinsics.checkParameterIsNotNull(folderSize, "folderSize");
        instance.putJson(folderSize, "FOLDER_SIZE");
    }

    /**
     * Returns the literal "NOT_DEFINED" rather than null when no key was ever stored, because
     * getStringValue reads with that default.
     */
    public static final String getSdkKey() {
        return instance.getStringValue("SDK_SETTING_KEY");
    }

    public static final boolean isSdkEnabled() {
        return instance.getBooleanValue("SDK_SETTING_ENABLED");
    }

    /**
     * Null until a check response carrying a vid has been saved by saveCheckResponse.
     */
    public static final String getSdkVid() {
        return instance.getNullableStringValue("SDK_SETTING_VID");
    }

    /**
     * Reads back the JSON that setAnalyticsSettings wrote, converted into the requested class by
     * getJson.
     */
    public static final CheckResponse.AnalyticsEndpoint getAnalyticsSettings() {
        return instance.getJson("SDK_ANALYTICS_SETTINGS", CheckResponse.AnalyticsEndpoint.class);
    }

    public static final CheckResponse.RecordingEndpoint getRecordingSettings() {
        return instance.getJson("SDK_RECORDING_SETTINGS", CheckResponse.RecordingEndpoint.class);
    }

    public static final CheckResponse.OptionsSettings getSdkOptions() {
        return instance.getJson("SDK_OPTIONS", CheckResponse.OptionsSettings.class);
    }

    public static final CheckResponse.ConsentSettings getSdkConsent() {
        return instance.getJson("SDK_CONSENT", CheckResponse.ConsentSettings.class);
    }

    public static final InitResponse getSdkInitResponse() {
        return instance.getJson("SDK_INIT_RESPONSE", InitResponse.class);
    }

    /**
     * Raised to true by setReferrer whenever a new referrer value and source are stored.
     */
    public static final boolean isReferrerUpdateForce() {
        return instance.getBooleanValue("REFERRER_UPDATE_FORCE");
    }

    public static final String getReferrerValue() {
        return instance.getNullableStringValue("REFERRER_VALUE");
    }

    public static final String getReferrerSource() {
        return instance.getNullableStringValue("REFERRER_SOURCE");
    }

    public static final boolean isEndpointScreensEnabled() {
        return instance.getBooleanValue("ENDPOINT_SCREENS_ENABLED");
    }

    public static final String getSessionCustomUserId() {
        return instance.getNullableStringValue("SESSION_CUSTOM_USER_ID");
    }

    public static final String getSessionCustomUserProps() {
        return instance.getNullableStringValue("SESSION_CUSTOM_USER_PROPS");
    }

    public static final boolean isIdentifyAlreadyDone() {
        return instance.getBooleanValue("IDENTIFY_ALREADY_DONE");
    }

    public static final boolean isIdentifySent() {
        return instance.getBooleanValue("IDENTIFY_SENT");
    }

    public static final String getAnalyticsGlobalProps() {
        return instance.getNullableStringValue("ANALYTICS_GLOBAL_PROPS");
    }

    public static final String getAnalyticsGlobalImmutableProps() {
        return instance.getNullableStringValue("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    /**
     * Removes both global property keys in a single editor transaction, so they are cleared
     * together rather than one at a time.
     */
    public static final void clearAnalyticsGlobalProps() {
        instance.getPrefs().edit().remove("ANALYTICS_GLOBAL_PROPS").remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS").apply();
    }

    public static final VideoSize getSdkVideoSize() {
        return instance.getJson("SDK_VIDEO_SIZE", VideoSize.class);
    }

    public static final boolean isCrashlyticsEnabled() {
        return instance.getBooleanValue("CRASHLYTICS_ENABLED");
    }

    /**
     * Reads 2 when setSdkOptionFps has never stored a value.
     */
    public static final int getSdkOptionFps() {
        return instance.getIntValue("SDK_OPTION_FPS", Integer.valueOf(2));
    }

    /**
     * The preferences are looked up on every call rather than cached, so AppContextHolder must
     * already hold a context before any getter or setter runs.
     */
    private final SharedPreferences getPrefs() {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "ContextExtractor.appCont\u2026ME, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }

    public static final FileUtils.FolderSize getFolderSize() {
        return instance.getJson("FOLDER_SIZE", FileUtils.FolderSize.class);
    }

    /**
     * The parameter named key is stored as the value under REFERRER_VALUE, because putString takes
     * the value first and the key second.
     */
    public static final void setReferrerValue(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        instance.putString(key, "REFERRER_VALUE");
    }

    public static final void setReferrerSource(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        instance.putString(key, "REFERRER_SOURCE");
    }

    public static final void setSessionCustomUserId(String identifier) {
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        instance.putString(identifier, "SESSION_CUSTOM_USER_ID");
    }

    public static final void setSessionCustomUserProps(String sessionProps) {
        Intrinsics.checkParameterIsNotNull(sessionProps, "sessionProps");
        instance.putString(sessionProps, "SESSION_CUSTOM_USER_PROPS");
    }

    public static final void setAnalyticsGlobalProps(String globalProperties) {
        Intrinsics.checkParameterIsNotNull(globalProperties, "globalProperties");
        instance.putString(globalProperties, "ANALYTICS_GLOBAL_PROPS");
    }

    public static final void setAnalyticsGlobalImmutableProps(String globalImmutableProperties) {
        Intrinsics.checkParameterIsNotNull(globalImmutableProperties, "globalImmutableProperties");
        instance.putString(globalImmutableProperties, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    private final String getStringValue(String key) {
        // Because the default is non-null, the null branch below only guards the declared non-null
        // return and throws NullPointerException through throwNpe.
        String string = getPrefs().getString(key, "NOT_DEFINED");
        if (string != null) {
            return string;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    private final String getNullableStringValue(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * A missing key reads as false, so every boolean flag here starts off.
     */
    private final boolean getBooleanValue(String key) {
        return getPrefs().getBoolean(key, false);
    }

    /**
     * A missing key reads as 0.0f.
     */
    private final float getFloatValue(String key) {
        return getPrefs().getFloat(key, 0.0f);
    }

    /**
     * A missing key reads as -1L, which marks an unset long.
     */
    private final long getLongValue(String key) {
        return getPrefs().getLong(key, -1L);
    }

    public static final void setSdkSettingKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        instance.putString(key, "SDK_SETTING_KEY");
    }

    public static final void setEndpointScreensEnabled(boolean value) {
        instance.putBoolean(value, "ENDPOINT_SCREENS_ENABLED");
    }

    public static final void setIdentifyAlreadyDone(boolean value) {
        instance.putBoolean(value, "IDENTIFY_ALREADY_DONE");
    }

    public static final void setIdentifySent(boolean value) {
        instance.putBoolean(value, "IDENTIFY_SENT");
    }

    public static final void setSdkExperimental(boolean value) {
        instance.putBoolean(value, "SDK_EXPERIMENTAL");
    }

    public static final void setGlSurfaceCapture(boolean value) {
        instance.putBoolean(value, "GL_SURFACE_CAPTURE");
    }

    public static final void setCrashlyticsEnabled(boolean value) {
        instance.putBoolean(value, "CRASHLYTICS_ENABLED");
    }

    public static final boolean isGlSurfaceCapture() {
        return instance.getBooleanValue("GL_SURFACE_CAPTURE");
    }

    public static final boolean isSdkExperimental() {
        return instance.getBooleanValue("SDK_EXPERIMENTAL");
    }

    /**
     * The enabled flag is overwritten from getOk on every call. The vid is written only when
     * present, so an earlier vid survives a response without one. Null analytics, recording or
     * options parts are skipped and keep their earlier stored JSON. Consent goes to setSdkConsent,
     * which rejects null only after the earlier writes have been applied.
     */
    public static final void saveCheckResponse(CheckResponse checkResponse) {
        Intrinsics.checkParameterIsNotNull(checkResponse, "checkResponse");
        PrefsStore.instance.putBoolean(checkResponse.getOk(), "SDK_SETTING_ENABLED");
        if (checkResponse.getVid() != null) {
            PrefsStore prefsStore = PrefsStore.instance;
            String vid = checkResponse.getVid();
            // getVid is read a second time, so the result is checked again before it is stored.
            if (vid == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Stored as a plain string and read back by getSdkVid, which returns null when nothing
            // was saved.
            prefsStore.putString(vid, "SDK_SETTING_VID");
        }
        setAnalyticsSettings(checkResponse.getAnalytics());
        setRecordingSettings(checkResponse.getRecording());
        setSdkOptions(checkResponse.getOptions());
        setSdkConsent(checkResponse.getConsent());
    }

    /**
     * Takes the value before the key, which is the reverse of SharedPreferences.Editor; every
     * caller in this class passes its arguments in that order.
     */
    private final void putString(String value, String key) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * A null endpoint is ignored rather than clearing the key, so the last stored settings stay
     * readable.
     */
    public static final void setAnalyticsSettings(CheckResponse.AnalyticsEndpoint analyticsEndpoint) {
        if (analyticsEndpoint == null) {
            return;
        }
        instance.putJson(analyticsEndpoint, "SDK_ANALYTICS_SETTINGS");
    }

    public static final void setRecordingSettings(CheckResponse.RecordingEndpoint recordingEndpoint) {
        if (recordingEndpoint == null) {
            return;
        }
        instance.putJson(recordingEndpoint, "SDK_RECORDING_SETTINGS");
    }

    public static final void setSdkOptions(CheckResponse.OptionsSettings optionsSettings) {
        if (optionsSettings == null) {
            return;
        }
        instance.putJson(optionsSettings, "SDK_OPTIONS");
    }

    /**
     * Unlike the three setters above, this one does not skip a null argument;
     * checkParameterIsNotNull throws on it.
     */
    public static final void setSdkConsent(CheckResponse.ConsentSettings consent) {
        Intrinsics.checkParameterIsNotNull(consent, "consent");
        instance.putJson(consent, "SDK_CONSENT");
    }

    public static final void setSdkInitResponse(InitResponse recordingSettings) {
        Intrinsics.checkParameterIsNotNull(recordingSettings, "recordingSettings");
        instance.putJson(recordingSettings, "SDK_INIT_RESPONSE");
    }

    /**
     * The force flag is set first, then the value and the source, each through its own apply(), so
     * there are three separate edits rather than one atomic one.
     */
    public static final void setReferrer(String referrer, String source) {
        Intrinsics.checkParameterIsNotNull(referrer, "referrer");
        Intrinsics.checkParameterIsNotNull(source, "source");
        setReferrerUpdateForce(true);
        setReferrerValue(referrer);
        setReferrerSource(source);
    }

    public static final void setReferrerUpdateForce(boolean value) {
        instance.putBoolean(value, "REFERRER_UPDATE_FORCE");
    }

    /**
     * Stored as JSON and read back by getSdkVideoSize through getJson with the VideoSize class.
     */
    public static final void setSdkVideoSize(VideoSize videoSize) {
        Intrinsics.checkParameterIsNotNull(videoSize, "videoSize");
        instance.putJson(videoSize, "SDK_VIDEO_SIZE");
    }

    public static final void setSdkOptionFps(int fps) {
        instance.putInt(fps, "SDK_OPTION_FPS");
    }

    /**
     * The helpers below follow the same value-then-key order as putString and each apply their own
     * single-key edit.
     */
    private final void putBoolean(boolean value, String key) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private final void putFloat(float value, String key) {
        getPrefs().edit().putFloat(key, value).apply();
    }

    private final void putInt(int value, String key) {
        getPrefs().edit().putInt(key, value).apply();
    }

    private final void putLong(long value, String key) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * Serialises any object with the shared JsonConverter instance and stores the resulting string
     * under the given key.
     */
    public final <T> void putJson(T json, String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        getPrefs().edit().putString(key, NetworkClients.JsonConverter.getInstance().toJson(json)).apply();
    }

    /**
     * A missing key is passed to the converter as an empty string, so what an unset entry yields
     * depends on how the converter parses "".
     */
    public final <T> T getJson(String key, Class<T> clazz) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        return NetworkClients.JsonConverter.getInstance().fromJson(getPrefs().getString(key, ""), clazz);
    }

    /**
     * A null def falls back to -1. For example, getSdkOptionFps passes 2, so an unset FPS reads 2,
     * while getIntValue$default with bit 2 set reads -1.
     */
    private final int getIntValue(String key, Integer def) {
        return getPrefs().getInt(key, def != null ? def.intValue() : -1);
    }

    /**
     * Default-argument bridge. Bit 2 in the mask marks the second argument as omitted, which turns
     * it into null and so into a default of -1. For example, mask 2 with def=5 still reads with
     * default -1.
     */
    public static int getIntValue$default(PrefsStore prefsStore, String key, Integer def, int mask, Object marker) {
        if ((mask & 2) != 0) {
            def = null;
        }
        return prefsStore.getIntValue(key, def);
    }
}

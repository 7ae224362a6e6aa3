/*
 * Drives the check-then-init handshake with the recorder API, plus the optional identify and
 * referrer-update calls. requestCheck sends the stored key, visitor id and user data. On a usable
 * reply, handleCheckSuccess saves it, fires identify if needed, then calls requestInit, which
 * builds an init request from the saved check response and the last known SID and saves a complete
 * reply. The useCache flag travels through every step and picks CacheHandler or SessionHandler as
 * the store. Failed or incomplete replies go to fallbackCheck or fallbackInit, which either report
 * to the cache handler or schedule the session handler's init fallback after a delay.
 */
package com.cyvazo.sdk.smartlook.upload;

import android.os.Handler;

import com.cyvazo.sdk.smartlook.analytics.Session;
import com.cyvazo.sdk.smartlook.api.ApiCallback;
import com.cyvazo.sdk.smartlook.request.CheckRequest;
import com.cyvazo.sdk.smartlook.request.CheckResponse;
import com.cyvazo.sdk.smartlook.api.request.IdentifyRequest;
import com.cyvazo.sdk.smartlook.api.request.InitRequest;
import com.cyvazo.sdk.smartlook.request.InitResponse;
import com.cyvazo.sdk.smartlook.api.request.UpdateRequest;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.PrefsStore;

import d.g.d.y.h;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RemoteSyncHandler extends BaseHandler {
    // Property reference of the lazily created rest handler.
    public static final KProperty[] $$delegatedProperties;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl restHandlerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSyncHandler.class), "restHandler",
                "getRestHandler()Lcom/cyvazo/sdk/smartlook/api/handlers/RestHandler;");
        Reflection.property1(restHandlerProperty);
        properties[0] = restHandlerProperty;
        $$delegatedProperties = properties;
    }

    public static final Companion Companion = new Companion(null);
    public static final String TAG = RemoteSyncHandler.class.getSimpleName();
    /**
     * This is 4000 ms, the wait before a scheduled fallback task runs.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(4);
    /**
     * Read through getRestHandler; the value comes from RestHandlerProvider.
     */
    public final Lazy restHandler$delegate = h.T(RestHandlerProvider.INSTANCE);

    /**
     * Stores a check response without continuing the handshake: unlike handleCheckSuccess it
     * neither prepares identify nor calls requestInit. It is used for a reply that has no visitor
     * id and does not allow recording.
     */
    private final void applyCheckResult(CheckResponse checkResponse, boolean useCache) {
        PrefsStore.saveCheckResponse(checkResponse);
        if (!useCache) {
            getSessionHandler().saveCheckResponse(checkResponse);
        } else {
            getCacheHandler().saveCheckResponse(checkResponse);
        }
    }

    private final void applyInitResult(boolean useCache, String recordOrder, InitResponse initResponse, String lastSid) {
        // The caller only passes replies with a non-null SID, so a null lastSid always logs. For
        // example, a sent SID of null and a returned SID of abc logs "lastSid=[null]
        // newSid=[abc]".
        if (!Intrinsics.areEqual(lastSid, initResponse.getSid())) {
            String lastSidText = "null";
            StringBuilder sb = new StringBuilder();
            sb.append("Server returned different SID: lastSid=[");
            if (lastSid != null) {
                lastSidText = lastSid;
            }
            sb.append(lastSidText);
            sb.append("] newSid=[");
            sb.append(initResponse.getSid());
            sb.append(']');
            Logger.d(TAG, sb.toString(), new Object[0]);
        }
        // Only the session path stores the reply in PrefsStore as the SDK init response, which
        // buildInitRequest later falls back to for the SID. The cache path keeps the reply in the
        // cache handler alone.
        if (!useCache) {
            PrefsStore.setSdkInitResponse(initResponse);
            getSessionHandler().saveInitResponse(initResponse, recordOrder);
            return;
        }
        getCacheHandler().saveInitResponse(initResponse, recordOrder);
    }

    /**
     * Returns null, and so no init is sent, when the chosen store has no check response yet or no
     * visitor id is saved. The SID sent is the last one known: the cache handler's on the cache
     * path; otherwise the session handler's, then the SID of the init response saved in
     * PrefsStore, then null.
     */
    private final InitRequestBundle buildInitRequest(boolean useCache) {
        CheckResponse checkResult = getCheckResult(useCache);
        String sid = null;
        if (checkResult == null) {
            return null;
        }
        if (useCache) {
            sid = getCacheHandler().getLastSid();
        } else {
            String lastSid = getSessionHandler().getLastSid();
            if (lastSid != null) {
                sid = lastSid;
            } else {
                InitResponse sdkInitResponse = PrefsStore.getSdkInitResponse();
                sid = sdkInitResponse != null ? sdkInitResponse.getSid() : null;
            }
        }
        String sdkKey = PrefsStore.getSdkKey();
        String sdkVid = PrefsStore.getSdkVid();
        if (sdkVid == null) {
            return null;
        }
        CheckResponse.RecordingEndpoint recording = checkResult.getRecording();
        // The writer host comes from the check response's recording endpoint and is null when the
        // response has none.
        InitRequest initRequest = new InitRequest(sdkKey, sdkVid, recording != null ? recording.getWriterHost() : null);
        // The lookup value is always "find". The SID becomes component3, which applyInitResult
        // later compares with the SID the server returns.
        return new InitRequestBundle(initRequest, "find", sid);
    }

    /**
     * Returns null when the session's SID is empty or its check response has a null or empty
     * visitor id; otherwise the update carries the stored referrer value and source. The session
     * and its check response must be non-null, which shouldSkipUpdate ensures before this is
     * called.
     */
    private final UpdateRequest buildUpdateRequest(Session session) {
        String sid = session.getSid();
        String vid = session.getCheckResponse().getVid();
        if (((sid.length() == 0) || vid == null || vid.length() == 0)) {
            return null;
        }
        return new UpdateRequest(vid, sid, PrefsStore.getReferrerValue(), PrefsStore.getReferrerSource());
    }

    /**
     * Task for a failed check. When it runs after the delay, it tests again that a session exists
     * and the session handler is not stopped, since either may change during the wait. It then
     * asks for the init fallback with record order "0".
     */
    private final Runnable createFallbackTask() {
        return new Runnable() {
            @Override
            public final void run() {
                if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isStopped()) {
                    getSessionHandler().handleInitFallback("0");
                }
            }
        };
    }

    /**
     * Same guard as createFallbackTask, but it passes on the record order of the failed init.
     */
    private final Runnable createInitTask(final String recordOrder) {
        return new Runnable() {
            @Override
            public final void run() {
                if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isStopped()) {
                    getSessionHandler().handleInitFallback(recordOrder);
                }
            }
        };
    }

    /**
     * The cache path reports the failure at once. The session path schedules a task only while a
     * session is active and the handler is not stopped, and otherwise does nothing.
     */
    private final void fallbackCheck(boolean useCache) {
        Logger.d(TAG, "Check rest call failed and trying to fallback!", new Object[0]);
        if (useCache) {
            getCacheHandler().handleRestFailure();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isStopped()) {
            postDelayed(createFallbackTask());
        }
    }

    /**
     * Same split as fallbackCheck, keeping the record order for the scheduled task.
     */
    private final void fallbackInit(boolean useCache, String recordOrder) {
        Logger.d(TAG, "Init rest call failed and trying to fallback!", new Object[0]);
        if (useCache) {
            getCacheHandler().handleRestFailure();
        } else if (getSessionHandler().getCurrentSession() != null && !getSessionHandler().isStopped()) {
            postDelayed(createInitTask(recordOrder));
        }
    }

    private final RestHandler getRestHandler() {
        return (RestHandler) this.restHandler$delegate.getValue();
    }

    /**
     * The response is saved to the chosen store before requestInit, because buildInitRequest reads
     * it back through getCheckResult and returns null without it.
     */
    private final void handleCheckSuccess(boolean useCache, CheckResponse checkResponse) {
        PrefsStore.saveCheckResponse(checkResponse);
        prepareIdentify();
        if (!useCache) {
            getSessionHandler().saveCheckResponse(checkResponse);
        } else {
            getCacheHandler().saveCheckResponse(checkResponse);
        }
        requestInit(useCache);
    }

    // Identify is only sent for a known visitor with a custom user id, once, and with API consent.
    private final boolean shouldSkipIdentify() {
        CharSequence sdkVid = PrefsStore.getSdkVid();
        if (sdkVid == null || sdkVid.length() == 0) {
            return true;
        }
        CharSequence sessionCustomUserId = PrefsStore.getSessionCustomUserId();
        if ((sessionCustomUserId == null || sessionCustomUserId.length() == 0) || PrefsStore.isIdentifyAlreadyDone()) {
            return true;
        }
        CheckResponse.ConsentSettings sdkConsent = PrefsStore.getSdkConsent();
        // A missing consent setting counts as no API consent, so identify is skipped.
        return sdkConsent != null ? !sdkConsent.getApi() : true;
    }

    private final void postDelayed(Runnable runnable) {
        // new Handler() binds to the Looper of the calling thread, so this needs a thread with a
        // Looper, and the task later runs on that thread.
        new Handler().postDelayed(runnable, RETRY_DELAY_MS);
    }

    /**
     * Sends identify with the visitor id, custom user id and user properties. IdentifyCallback
     * records a success so that later calls are skipped; an error is not retried here.
     */
    public final void prepareIdentify() {
        if (shouldSkipIdentify()) {
            return;
        }
        String sdkVid = PrefsStore.getSdkVid();
        if (sdkVid == null) {
            throw new NullPointerException();
        }
        String sessionCustomUserId = PrefsStore.getSessionCustomUserId();
        String sessionCustomUserProps = PrefsStore.getSessionCustomUserProps();
        IdentifyRequest identifyRequest = new IdentifyRequest(sdkVid, sessionCustomUserId, sessionCustomUserProps);
        getRestHandler().identify(identifyRequest).enqueue(new ApiCallback<>(new IdentifyCallback()));
    }

    public final void requestCheck(final boolean useCache) {
        CheckRequest checkRequest = new CheckRequest(PrefsStore.getSdkKey(), PrefsStore.getSdkVid(), PrefsStore.getSessionCustomUserId(), PrefsStore.getSessionCustomUserProps());
        getRestHandler().check(checkRequest).enqueue(new ApiCallback<>(new ApiCallback.Listener<CheckResponse>() {
            @Override
            public void onSuccess(CheckResponse responseBody) {
                // With no visitor id and recording not allowed, the reply is stored and the flow
                // stops. With no visitor id but recording allowed, the reply is treated as a
                // failure. With a visitor id, the handshake continues.
                if (responseBody.getVid() == null && !responseBody.isRecordingAllowed()) {
                    applyCheckResult(responseBody, useCache);
                    return;
                }
                if (responseBody.getVid() == null) {
                    fallbackCheck(useCache);
                    return;
                }
                handleCheckSuccess(useCache, responseBody);
            }

            @Override
            public void onError() {
                fallbackCheck(useCache);
            }
        }));
    }

    /**
     * Entry point after a successful check; it uses record order "0".
     */
    public final void requestInit(boolean useCache) {
        requestInitForOrder(useCache, "0");
    }

    /**
     * Does nothing if buildInitRequest yields null. A reply is usable only when it carries both
     * rid and sid; anything else, like a call error, triggers fallbackInit with the same record
     * order.
     */
    public final void requestInitForOrder(final boolean useCache, final String recordOrder) {
        final InitRequestBundle initRequestBundle = buildInitRequest(useCache);
        if (initRequestBundle == null) {
            return;
        }
        getRestHandler().init(initRequestBundle).enqueue(new ApiCallback<>(new ApiCallback.Listener<InitResponse>() {
            @Override
            public void onSuccess(InitResponse responseBody) {
                if (responseBody.getRid() != null && responseBody.getSid() != null) {
                    // component3 is the SID that was sent, so applyInitResult can log when the
                    // server assigns a different one.
                    applyInitResult(useCache, recordOrder, responseBody, initRequestBundle.component3());
                    return;
                }
                fallbackInit(useCache, recordOrder);
            }

            @Override
            public void onError() {
                fallbackInit(useCache, recordOrder);
            }
        }));
    }

    /**
     * Sends a referrer update only while PrefsStore's forced-update flag is set and the current
     * session has a check response. UpdateCallback clears the flag on success, so later calls skip
     * until it is set again.
     */
    public final void requestUpdate() {
        Session session = getSessionHandler().getCurrentSession();
        if (!shouldSkipUpdate(session)) {
            UpdateRequest updateRequest = buildUpdateRequest(session);
            if (updateRequest != null) {
                getRestHandler().update(updateRequest).enqueue(new ApiCallback<>(new UpdateCallback()));
            }
        }
    }

    /**
     * Value holder for one init call: the request body, the lookup string and the last known SID.
     * RestHandler.init unpacks it through component1 to component3.
     */
    public static final class InitRequestBundle {
        public final InitRequest initRequest;
        public final String lookup;
        public final String sid;

        public InitRequestBundle(InitRequest initRequest, String lookup, String sid) {
            this.initRequest = initRequest;
            this.lookup = lookup;
            this.sid = sid;
        }

        // Copies the bundle, taking each field whose bit is set in mask from the source bundle.
        public static InitRequestBundle copy$default(InitRequestBundle initRequestBundle, InitRequest initRequest, String lookup, String sid, int mask, Object marker) {
            // Bit 1 is initRequest, bit 2 is lookup and bit 4 is sid. For example, mask 6 keeps
            // the passed initRequest and takes lookup and sid from the source.
            if ((mask & 1) != 0) {
                initRequest = initRequestBundle.initRequest;
            }
            if ((mask & 2) != 0) {
                lookup = initRequestBundle.lookup;
            }
            if ((mask & 4) != 0) {
                sid = initRequestBundle.sid;
            }
            return initRequestBundle.copy(initRequest, lookup, sid);
        }

        public final InitRequest component1() {
            return this.initRequest;
        }

        public final String component2() {
            return this.lookup;
        }

        public final String component3() {
            return this.sid;
        }

        public final InitRequestBundle copy(InitRequest initRequest, String lookup, String sid) {
            return new InitRequestBundle(initRequest, lookup, sid);
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InitRequestBundle) {
                    InitRequestBundle initRequestBundle = (InitRequestBundle) obj;
                    if (Intrinsics.areEqual(this.initRequest, initRequestBundle.initRequest) && Intrinsics.areEqual(this.lookup, initRequestBundle.lookup) && Intrinsics.areEqual(this.sid, initRequestBundle.sid)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final InitRequest getInitRequest() {
            return this.initRequest;
        }

        public final String getLookup() {
            return this.lookup;
        }

        public final String getSid() {
            return this.sid;
        }

        @Override
        public int hashCode() {
            InitRequest initRequest = this.initRequest;
            int sidHash = 0;
            // Uses the 31-multiplier scheme with null fields hashing to 0: (h(initRequest)*31 +
            // h(lookup))*31 + h(sid).
            int hashCode = (initRequest != null ? initRequest.hashCode() : 0) * 31;
            String lookup = this.lookup;
            int hashCode2 = (hashCode + (lookup != null ? lookup.hashCode() : 0)) * 31;
            String sid = this.sid;
            if (sid != null) {
                sidHash = sid.hashCode();
            }
            return hashCode2 + sidHash;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("InitRequestBundle(initRequest=");
            sb.append(this.initRequest);
            sb.append(", lookup=");
            sb.append(this.lookup);
            sb.append(", sid=");
            sb.append(this.sid);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Skips unless the forced-update flag is set. A null session, or one without a check response,
     * also skips, so buildUpdateRequest never receives either.
     */
    private final boolean shouldSkipUpdate(Session session) {
        return !PrefsStore.isReferrerUpdateForce() || session == null || session.getCheckResponse() == null;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Uploads cached session recordings and analytics event batches, then deletes the uploaded local
 * files and tells the cache handler what to do next. Both public upload methods first apply the
 * network gate in isUploadBlocked, then build a bundle with final fields from cached files and the
 * stored check and init results, and hand it to RestHandler. Checked build failures never reach
 * the network; they lead to local cleanup or a retry request instead. Results arrive in callbacks:
 * success deletes files and, for recordings, asks for the next upload or a retry, while failure
 * asks for fallback only when the call was itself a fallback. The SdkConfig, RestHandler and
 * RemoteSyncHandler are read through the three delegate fields.
 */
package com.cyvazo.sdk.smartlook.upload;

import android.os.Handler;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.event.model.Event;
import com.cyvazo.sdk.smartlook.analytics.event.model.RecordData;
import com.cyvazo.sdk.smartlook.analytics.event.model.RecordingTiming;
import com.cyvazo.sdk.smartlook.api.ApiCallback;
import com.cyvazo.sdk.smartlook.api.SdkConfig;
import com.cyvazo.sdk.smartlook.request.CheckResponse;
import com.cyvazo.sdk.smartlook.request.EventsRequest;
import com.cyvazo.sdk.smartlook.request.InitResponse;
import com.cyvazo.sdk.smartlook.request.UploadResponseBody;
import com.cyvazo.sdk.smartlook.util.FileUtils;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.NetworkUtils;
import com.cyvazo.sdk.smartlook.util.PrefsStore;

import d.g.d.y.h;

import java.io.File;
import java.util.ArrayList;

import v.n.c.i;

import x.c0;
import x.d0;
import x.j0;

import z.b0;
import z.f;

public final class RecordingUploader extends BaseHandler {

    /**
     * Simple class name, copied into a local before each Logger call that takes a tag.
     */
    public static final String TAG = RecordingUploader.class.getSimpleName();

    /**
     * Each delegate is built once per uploader from a provider's INSTANCE, and the private getters
     * below read it through getValue() and cast it, so these collaborators come from the providers
     * and not from constructor arguments.
     */
    public final v.b server$delegate = h.T(SdkConfigProvider.INSTANCE);
    public final v.b restHandler$delegate = h.T(RestHandlerProvider.INSTANCE);
    public final v.b recorderApiHandler$delegate = h.T(RecorderApiHandlerProvider.INSTANCE);

    private final SdkConfig getServer() {
        return (SdkConfig) this.server$delegate.getValue();
    }

    private final RestHandler getRestHandler() {
        return (RestHandler) this.restHandler$delegate.getValue();
    }

    private final RemoteSyncHandler getRecorderApiHandler() {
        return (RemoteSyncHandler) this.recorderApiHandler$delegate.getValue();
    }

    /**
     * Uploads all files from passed session directory to the backend.
     *
     * @param sessionName Session cache folder name.
     * @param isFallback If this is triggered on or after caching handler fallback.
     */
    public final void uploadRecording(final String sessionName, final boolean isFallback, final String recordingOrder) {
        i.f(sessionName, "sessionName");
        i.f(recordingOrder, "recordingOrder");

        // When the network gate refuses, nothing is built or sent and the session files stay on
        // disk; for a fallback call isUploadBlocked has already asked the cache handler for
        // fallback.
        if (isUploadBlocked(isFallback)) {
            return;
        }

        final RecordingDataBundle recordingData;
        try {
            // sessionName picks the session folder and recordingOrder picks which cached data,
            // duration and video files inside it are used.
            recordingData = buildRecordingBundle(isFallback, sessionName, recordingOrder);

        } catch (UploadException e) {
            // A bundle that cannot be built is not requested again on the normal path: the session
            // folder is removed only if it has no content left, while a fallback call asks the
            // cache handler to retry.
            handleRecordingFailure(isFallback, sessionName);
            return;
        }

        // Requested only after the bundle was built, right before the request, the same as in
        // uploadEventsBatch.
        getRecorderApiHandler().requestUpdate();

        // The callback passed to E decides the follow-up: onResponse leads to folder cleanup and
        // the next step, onFailure only acts for fallback calls.
        getRestHandler().uploadRecording(recordingData).E(new f<Void>() {
            @Override
            public void onResponse(z.d_2<Void> call, b0<Void> response) {
                i.f(call, "call");
                i.f(response, "response");

                // The cleanup is posted to a Handler bound to the looper of the thread running
                // onResponse, so it runs after this callback has returned rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        prepareRecordingFolders(sessionName, isFallback, recordingOrder);
                    }
                });
            }

            @Override
            public void onFailure(z.d_2<Void> call, Throwable t) {
                i.f(call, "call");
                i.f(t, "t");

                // For a normal call a failed request does nothing further and the session files
                // remain; for a fallback call the cache handler is asked for fallback.
                discardCachedBatch(isFallback);
            }
        });
    }

    /**
     * Uploads events batch represented by [eventsRequest] [EventsRequest] object.
     *
     * @param batchPath Batch file deleted after the upload, may be null.
     * @param batchFiles Files deleted after the upload when [batchPath] is null.
     * @param eventsRequest [EventsRequest] object containing events for upload.
     * @param isFallback If this is triggered on or after caching handler fallback.
     */
    public final void uploadEventsBatch(final File batchPath, final File[] batchFiles, final EventsRequest eventsRequest, final boolean isFallback, final String recordingOrder) {
        i.f(eventsRequest, "eventsRequest");
        i.f(recordingOrder, "recordingOrder");

        // Same network gate as uploadRecording; a blocked call leaves batchPath and batchFiles
        // untouched.
        if (isUploadBlocked(isFallback)) {
            return;
        }

        final EventsBatchBundle eventsBundle;
        try {
            // Only MissingRecordingException is caught, the one checked exception
            // buildEventsBatchBundle declares; a missing analytics endpoint ends at throw null
            // instead.
            eventsBundle = buildEventsBatchBundle(eventsRequest, isFallback, recordingOrder);

        } catch (MissingRecordingException e) {
            // The batch is dropped: batchPath is deleted when given, batchFiles are not touched,
            // and a cache cleanup is requested.
            deleteFile(batchPath);
            return;
        }

        getRecorderApiHandler().requestUpdate();

        // Both outcomes are routed to the helpers below; the parsed UploadResponseBody is not read
        // beyond the argument check.
        getRestHandler().uploadEvents(eventsBundle).E(new ApiCallback<>(new ApiCallback.Listener<UploadResponseBody>() {
            @Override
            public final void onSuccess(UploadResponseBody responseBody) {
                i.f(responseBody, "responseBody");

                handleEventsBatchResponse(isFallback, batchPath, batchFiles);
            }

            @Override
            public final void onError() {
                handleEventsBatchFailure(isFallback);
            }
        }));
    }

    /**
     * The video and data folders are deleted first so that deleteSessionFiles, which needs the
     * video folder to be empty, can remove the session folder.
     */
    private final void prepareRecordingFolders(String sessionName, boolean isFallback, String recordingOrder) {
        // Both paths are resolved before deletion so that the video folder path can still be
        // logged afterwards.
        File videoFolder = FileUtils.getVideoFolder(true, false, sessionName, recordingOrder);
        File dataFolder = FileUtils.getDataFolder(true, false, sessionName, recordingOrder);

        FileUtils.delete(videoFolder);
        FileUtils.delete(dataFolder);

        String tag = TAG;
        i.b(tag, "TAG");

        Logger.logDebug(tag, "videoFolderPath=[" + videoFolder.getPath() + "]");

        // A normal upload removes the session folder if it is now empty and, when a vid is stored,
        // asks the cache handler for the next upload; a fallback upload asks for a retry with
        // false, whereas handleRecordingFailure passes true.
        if (!isFallback) {
            deleteSessionFiles(sessionName);

            if (PrefsStore.getSdkVid() != null) {
                getCacheHandler().requestUpload();
            }
        } else {
            getCacheHandler().requestRetry(false);
        }
    }

    /**
     * Called when a recording bundle cannot be built; a normal call removes the session folder
     * only if it has no content left, a fallback call asks the cache handler to retry with true.
     */
    private final void handleRecordingFailure(boolean isFallback, String sessionName) {
        if (!isFallback) {
            deleteSessionFiles(sessionName);
        } else {
            getCacheHandler().requestRetry(true);
        }
    }

    /**
     * Called after a recording upload and after a failed bundle build; unlike
     * prepareRecordingFolders, these folder lookups are made without a recordingOrder.
     */
    public final void deleteSessionFiles(String sessionId) {
        i.f(sessionId, "sessionId");

        // The session folder is removed only when neither its cache nor its video folder has content
        if (!FileUtils.hasContent(FileUtils.getSessionCacheFolder(true, false, sessionId))
                && !FileUtils.hasContent(FileUtils.getVideoFolder(true, false, sessionId))) {
            File sessionDir = FileUtils.getSessionFolder(true, false, sessionId);
            FileUtils.delete(sessionDir);
        }
    }

    /**
     * Uploads are allowed when the stored SdkOptions permit mobile data or Wi-Fi is connected;
     * with no stored options only Wi-Fi counts. Example: options null and no Wi-Fi returns true,
     * options with the mobile flag set returns false even without Wi-Fi.
     */
    private final boolean isUploadBlocked(boolean isFallback) {
        CheckResponse.SdkOptions options = PrefsStore.getSdkOptions();
        boolean trackOnMobileData = options != null && options.getMobileDataFlag();

        if (trackOnMobileData || NetworkUtils.isWifiConnected()) {
            return false;
        }

        String tag = TAG;
        i.b(tag, "TAG");

        Logger.logDebug(tag, "Cannot upload recording data -> no WIFI");

        // Only fallback calls report the block to the cache handler; a normal call just returns
        // true and keeps its data on disk.
        if (isFallback) {
            getCacheHandler().requestFallback();
        }

        return true;
    }

    /**
     * In fallback mode only batchPath is deleted and a cleanup is requested, and batchFiles are
     * not used. In normal mode batchPath wins when present, otherwise every file in batchFiles is
     * deleted.
     */
    private final void handleEventsBatchResponse(boolean isFallback, File batchPath, File[] batchFiles) {
        if (isFallback) {
            if (batchPath != null) {
                FileUtils.delete(batchPath);
            }

            getCacheHandler().requestCleanup();
        } else {
            Logger.logDebug("Upload events batch response batchPath=[" + batchPath + "]");

            if (batchPath != null) {
                FileUtils.delete(batchPath);
            } else {
                FileUtils.deleteFiles(batchFiles);
            }
        }
    }

    /**
     * The warning is logged for every failure, but only a fallback call escalates it; the batch
     * files stay on disk either way.
     */
    private final void handleEventsBatchFailure(boolean isFallback) {
        String tag = TAG;
        i.b(tag, "TAG");
        Logger.logWarning(tag, "Upload events batch rest call failed -> fallback");

        if (isFallback) {
            getCacheHandler().requestFallback();
        }
    }

    /**
     * Deletes nothing: for a fallback call it asks the cache handler for fallback, otherwise it
     * has no effect.
     */
    private final void discardCachedBatch(boolean isFallback) {
        if (isFallback) {
            getCacheHandler().requestFallback();
        }
    }

    /**
     * Gathers one recording's upload data in a fixed order: session text (parsed again for
     * timing), the duration file, then the stored check and init results. File problems surface as
     * MissingDataException or InvalidDurationException before the stored results are looked at, so
     * a session with no data file fails that way even when its check result is also absent.
     */
    private final RecordingDataBundle buildRecordingBundle(boolean isFallback, String sessionName, String recordingOrder) throws MissingDataException, InvalidDurationException, MissingRecordingException {
        String cachedSession = readCachedSession(sessionName, recordingOrder);
        RecordingTiming recordingTiming = parseRecordingTiming(cachedSession);

        long recordingDuration = readDuration(sessionName, recordingOrder);

        // Both lookups are inherited and keyed by session; either coming back null aborts before
        // any request part is created.
        CheckResponse sessionCheckResult = getSessionCheckResult(isFallback, sessionName);
        InitResponse initResult = getInitResultForSession(isFallback, recordingOrder, sessionName);

        if (sessionCheckResult == null || initResult == null) {
            throw new MissingRecordingException();
        }

        // The data part reuses the session text already read for the timing, so the data file is
        // read once per upload.
        d0.c videoPart = createVideoPart(sessionName, recordingOrder);
        j0 dataPart = createSessionBody(cachedSession);

        j0 recordPart = createRecordDataBody(recordingOrder, recordingTiming);

        RestHandler restHandler = getRestHandler();
        CheckResponse.RecordingEndpoint recording = sessionCheckResult.getRecording();

        // A missing recording endpoint is not turned into MissingRecordingException; if i.l()
        // returns, throw null raises a NullPointerException, which the UploadException catch in
        // uploadRecording does not cover.
        if (recording == null) {
            i.l();
            throw null;
        }

        // The target URL comes from the check result's writer host, while serverHost below comes
        // from the SdkConfig delegate; the bundle carries both.
        String url = restHandler.buildWriteUrl(recording.getWriterHost());
        String group = sessionCheckResult.getOptions().getStoreGroup();
        // rid and vid are checked only after the request parts have been created, so a missing id
        // still ends in MissingRecordingException but after that work is done.
        String rid = initResult.getRid();
        if (rid == null) {
            throw new MissingRecordingException();
        }

        // The vid sent is the one from the stored check result. The recordingOrder argument only
        // selects the cached files and fills RecordData.
        String vid = sessionCheckResult.getVid();
        if (vid == null) {
            throw new MissingRecordingException();
        }

        String serverHost = getServer().getServerHost();

        // duration here is the number from the duration file, while the RecordData inside
        // recordPart carries the duration parsed from the session JSON; the two are never
        // compared.
        return new RecordingDataBundle(videoPart,
                dataPart,
                recordPart,
                url,
                group,
                rid,
                vid,
                serverHost,
                recordingDuration);
    }

    /**
     * The cached session text is sent unchanged, with the same "multipart/form-data" string used
     * for the video and record parts.
     */
    private final j0 createSessionBody(String cachedSession) {
        j0 create = j0.create(c0.d("multipart/form-data"), cachedSession);

        i.b(create, "RequestBody.create(Media\u2026ULTIPART), cachedSession)");

        return create;
    }

    /**
     * The video file is paired with the key "video_data" and its own file name; it is looked up by
     * the same sessionName and recordingOrder as the data and duration files.
     */
    private final d0.c createVideoPart(String sessionName, String recordingOrder) {
        File videoFile = FileUtils.getVideoFile(false, sessionName, recordingOrder);

        j0 requestFile = j0.create(c0.d("multipart/form-data"), videoFile);

        d0.c createFormData = d0.c.a.b("video_data", videoFile.getName(), requestFile);

        i.b(createFormData, "MultipartBody.Part.creat\u2026             requestFile)");

        return createFormData;
    }

    /**
     * RecordData combines recordingOrder with the start timestamp and duration parsed from the
     * session JSON and is serialised with a new Gson instance on each call.
     */
    private final j0 createRecordDataBody(String recordingOrder, RecordingTiming recordingTiming) {
        RecordData recordData = new RecordData(recordingOrder, recordingTiming.getStartTimestamp(), recordingTiming.getDuration());

        j0 create = j0.create(c0.d("multipart/form-data"), new Gson().toJson(recordData));

        i.b(create, "RequestBody.create(Media\u2026son().toJson(recordData))");

        return create;
    }

    /**
     * recordingOrder selects which stored init result is used. rid, sid and the check result's vid
     * must all be present, otherwise MissingRecordingException is thrown.
     */
    private final EventsBatchBundle buildEventsBatchBundle(EventsRequest eventsRequest, boolean isFallback, String recordingOrder) throws MissingRecordingException {
        // No session is involved here: getCheckResult and getInitResult depend only on isFallback
        // and, for init, recordingOrder, unlike the session-keyed lookups in buildRecordingBundle.
        CheckResponse checkResult = getCheckResult(isFallback);
        InitResponse initResult = getInitResult(isFallback, recordingOrder);

        if (checkResult == null || initResult == null) {
            throw new MissingRecordingException();
        }

        ArrayList<Event> eventList = eventsRequest.getEvents();
        RestHandler rest = getRestHandler();
        CheckResponse.AnalyticsEndpoint analyticsEndpoint = checkResult.getAnalytics();

        // As in buildRecordingBundle, a missing endpoint ends at throw null rather than
        // MissingRecordingException.
        if (analyticsEndpoint == null) {
            i.l();
            throw null;
        }

        String url = rest.buildRecordEventsUrl(analyticsEndpoint.getWriterHost());
        String rid = initResult.getRid();
        if (rid == null) {
            throw new MissingRecordingException();
        }

        String sid = initResult.getSid();
        if (sid == null) {
            throw new MissingRecordingException();
        }

        String vid = checkResult.getVid();
        if (vid == null) {
            throw new MissingRecordingException();
        }

        // The key comes from PrefsStore, not from the check or init result.
        String apiKey = PrefsStore.getSdkKey();
        String group = checkResult.getOptions().getStoreGroup();

        return new EventsBatchBundle(eventList, url, rid, sid, vid, apiKey, group);
    }

    /**
     * Any exception from Gson or the cast is swallowed and treated like a null parse, so malformed
     * JSON and the literal JSON null both end as MissingDataException.
     */
    private final RecordingTiming parseRecordingTiming(String cachedSession) throws MissingDataException {
        RecordingTiming recordingTiming;

        try {
            Object parsed = new Gson().fromJson(cachedSession, RecordingTiming.class);
            recordingTiming = (RecordingTiming) h.u0(RecordingTiming.class).cast(parsed);
        } catch (Exception e) {
            recordingTiming = null;
        }

        if (recordingTiming == null) {
            throw new MissingDataException();
        }
        return recordingTiming;
    }

    /**
     * A null from readText becomes MissingDataException; any non-null text, even empty, is
     * returned and left for the JSON parse to judge.
     */
    private final String readCachedSession(String sessionId, String recordingOrder) throws MissingDataException {
        File sessionDataFile = FileUtils.getSessionDataFile(false, sessionId, recordingOrder);
        String text = FileUtils.readText(sessionDataFile);

        if (text == null) {
            throw new MissingDataException();
        }

        return text;
    }

    /**
     * Null or empty text becomes InvalidDurationException; otherwise the text goes through v.s.f.G
     * and Long.parseLong, e.g. "5000" gives 5000. Text that Long.parseLong rejects raises
     * NumberFormatException, which is not an UploadException.
     */
    private final long readDuration(String sessionId, String recordingOrder) throws InvalidDurationException {
        File durationFile = FileUtils.getDurationFile(false, sessionId, recordingOrder);
        String duration = FileUtils.readText(durationFile);

        boolean isDurationEmpty = duration == null || duration.length() == 0;

        if (isDurationEmpty) {
            throw new InvalidDurationException();
        }

        return Long.parseLong(v.s.f.G(duration).toString());
    }

    /**
     * Used when an events bundle cannot be built. Deletion errors are ignored so that the cleanup
     * request after them is always made, also when batchPath is null.
     */
    private final void deleteFile(File batchPath) {
        if (batchPath != null) {
            try {
                FileUtils.delete(batchPath);
            } catch (Exception e) {
                // safety exception catch
            }
        }

        getCacheHandler().requestCleanup();
    }

    /**
     * The values passed to RestHandler.uploadRecording for one recording: three request parts,
     * write URL, store group, rid, vid, serverHost and the duration from the duration file. Every
     * field is exposed twice, as getX and getXValue, both returning the same reference.
     */
    public static final class RecordingDataBundle {

        public final d0.c videoPart;
        public final j0 dataPart;
        public final j0 recordPart;
        public final String url;
        public final String group;
        public final String rid;
        public final String vid;
        public final String serverHost;
        public final long duration;

        public final d0.c getVideoPart() {
            return videoPart;
        }

        public final j0 getDataPart() {
            return dataPart;
        }

        public final j0 getRecordPart() {
            return recordPart;
        }

        public final String getUrl() {
            return url;
        }

        public final String getGroup() {
            return group;
        }

        public final String getRid() {
            return rid;
        }

        public final String getVid() {
            return vid;
        }

        public final String getServerHost() {
            return serverHost;
        }

        public final long getDuration() {
            return duration;
        }

        public RecordingDataBundle(
                d0.c videoPart,
                j0 dataPart,
                j0 recordPart,
                String url,
                String group,
                String rid,
                String vid,
                String serverHost,
                long duration) {
            i.f(videoPart, "videoPart");
            i.f(dataPart, "dataPart");
            i.f(recordPart, "recordPart");
            i.f(url, "url");
            i.f(group, "group");
            i.f(rid, "rid");
            i.f(vid, "vid");
            i.f(serverHost, "serverHost");

            this.videoPart = videoPart;
            this.dataPart = dataPart;
            this.recordPart = recordPart;
            this.url = url;
            this.group = group;
            this.rid = rid;
            this.vid = vid;
            this.serverHost = serverHost;
            this.duration = duration;
        }

        public final d0.c getVideoPartValue() {
            return videoPart;
        }

        public final j0 getDataPartValue() {
            return dataPart;
        }

        public final j0 getRecordPartValue() {
            return recordPart;
        }

        public final String getUrlValue() {
            return url;
        }

        public final String getGroupValue() {
            return group;
        }

        public final String getRidValue() {
            return rid;
        }

        public final String getVidValue() {
            return vid;
        }

        public final String getServerHostValue() {
            return serverHost;
        }

        public final long getDurationValue() {
            return duration;
        }

        /**
         * Builds a new bundle only from the given arguments; copy$default is the form that fills
         * skipped arguments from an existing bundle.
         */
        public final RecordingDataBundle copy(d0.c videoPart, j0 dataPart, j0 recordPart, String url, String group, String rid, String vid, String serverHost, long duration) {
            i.f(videoPart, "videoPart");
            i.f(dataPart, "dataPart");
            i.f(recordPart, "recordPart");
            i.f(url, "url");
            i.f(group, "group");
            i.f(rid, "rid");
            i.f(vid, "vid");
            i.f(serverHost, "serverHost");
            return new RecordingDataBundle(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
        }

        /**
         * Each set bit in mask replaces the matching argument with the existing bundle's field, in
         * field order from bit 1 for videoPart to bit 256 for duration; e.g. mask 257 takes
         * videoPart and duration from recordingDataBundle and keeps the other given values. marker
         * is not read.
         */
        public static RecordingDataBundle copy$default(RecordingDataBundle recordingDataBundle, d0.c videoPart, j0 dataPart, j0 recordPart, String url, String group, String rid, String vid, String serverHost, long duration, int mask, Object marker) {
            if ((mask & 1) != 0) {
                videoPart = recordingDataBundle.videoPart;
            }
            if ((mask & 2) != 0) {
                dataPart = recordingDataBundle.dataPart;
            }
            if ((mask & 4) != 0) {
                recordPart = recordingDataBundle.recordPart;
            }
            if ((mask & 8) != 0) {
                url = recordingDataBundle.url;
            }
            if ((mask & 16) != 0) {
                group = recordingDataBundle.group;
            }
            if ((mask & 32) != 0) {
                rid = recordingDataBundle.rid;
            }
            if ((mask & 64) != 0) {
                vid = recordingDataBundle.vid;
            }
            if ((mask & 128) != 0) {
                serverHost = recordingDataBundle.serverHost;
            }
            if ((mask & 256) != 0) {
                duration = recordingDataBundle.duration;
            }
            return recordingDataBundle.copy(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("RecordingDataBundle(videoPart=");
            sb.append(this.videoPart);
            sb.append(", dataPart=");
            sb.append(this.dataPart);
            sb.append(", recordPart=");
            sb.append(this.recordPart);
            sb.append(", url=");
            sb.append(this.url);
            sb.append(", group=");
            sb.append(this.group);
            sb.append(", rid=");
            sb.append(this.rid);
            sb.append(", vid=");
            sb.append(this.vid);
            sb.append(", serverHost=");
            sb.append(this.serverHost);
            sb.append(", duration=");
            sb.append(this.duration);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            // Combines all nine fields in declaration order with the multiplier 31; duration is
            // folded to an int by XOR of its high and low halves, e.g. 5000 stays 5000 and 1L<<32
            // becomes 1.
            int i = 0;
            d0.c part = this.videoPart;
            int hashCode = (part != null ? part.hashCode() : 0) * 31;
            j0 requestBody = this.dataPart;
            int hashCode2 = (hashCode + (requestBody != null ? requestBody.hashCode() : 0)) * 31;
            j0 requestBody2 = this.recordPart;
            int hashCode3 = (hashCode2 + (requestBody2 != null ? requestBody2.hashCode() : 0)) * 31;
            String str = this.url;
            int hashCode4 = (hashCode3 + (str != null ? str.hashCode() : 0)) * 31;
            String str2 = this.group;
            int hashCode5 = (hashCode4 + (str2 != null ? str2.hashCode() : 0)) * 31;
            String str3 = this.rid;
            int hashCode6 = (hashCode5 + (str3 != null ? str3.hashCode() : 0)) * 31;
            String str4 = this.vid;
            int hashCode7 = (hashCode6 + (str4 != null ? str4.hashCode() : 0)) * 31;
            String str5 = this.serverHost;
            if (str5 != null) {
                i = str5.hashCode();
            }
            long j = this.duration;
            return ((hashCode7 + i) * 31) + ((int) (j ^ (j >>> 32)));
        }

        @Override
        public final boolean equals(Object obj) {
            // The same instance is equal at once; otherwise every object field must match by i.a
            // and the durations must be identical.
            if (this != obj) {
                if (obj instanceof RecordingDataBundle) {
                    RecordingDataBundle recordingDataBundle = (RecordingDataBundle) obj;
                    if (i.a(this.videoPart, recordingDataBundle.videoPart) && i.a(this.dataPart, recordingDataBundle.dataPart) && i.a(this.recordPart, recordingDataBundle.recordPart) && i.a(this.url, recordingDataBundle.url) && i.a(this.group, recordingDataBundle.group) && i.a(this.rid, recordingDataBundle.rid) && i.a(this.vid, recordingDataBundle.vid) && i.a(this.serverHost, recordingDataBundle.serverHost)) {
                        if (this.duration == recordingDataBundle.duration) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }
    }

    /**
     * The values passed to RestHandler.uploadEvents for one batch: events, the analytics write
     * URL, rid, sid, vid, the SDK key from PrefsStore and the store group. Each field again has
     * two getters, with getEventList returning the same list as getEvents.
     */
    public static final class EventsBatchBundle {

        public final ArrayList<Event> events;
        public final String url;
        public final String rid;
        public final String sid;
        public final String vid;
        public final String apiKey;
        public final String group;

        public final ArrayList<Event> getEvents() {
            return events;
        }

        public final String getUrl() {
            return url;
        }

        public final String getRid() {
            return rid;
        }

        public final String getSid() {
            return sid;
        }

        public final String getVid() {
            return vid;
        }

        public final String getApiKey() {
            return apiKey;
        }

        public final String getGroup() {
            return group;
        }

        public EventsBatchBundle(
                ArrayList<Event> events,
                String url,
                String rid,
                String sid,
                String vid,
                String apiKey,
                String group) {
            i.f(events, "events");
            i.f(url, "url");
            i.f(rid, "rid");
            i.f(sid, "sid");
            i.f(vid, "vid");
            i.f(apiKey, "apiKey");
            i.f(group, "group");

            this.events = events;
            this.url = url;
            this.rid = rid;
            this.sid = sid;
            this.vid = vid;
            this.apiKey = apiKey;
            this.group = group;
        }

        public final ArrayList<Event> getEventList() {
            return events;
        }

        public final String getUrlValue() {
            return url;
        }

        public final String getRidValue() {
            return rid;
        }

        public final String getSidValue() {
            return sid;
        }

        public final String getVidValue() {
            return vid;
        }

        public final String getApiKeyValue() {
            return apiKey;
        }

        public final String getGroupValue() {
            return group;
        }

        public final EventsBatchBundle copy(ArrayList<Event> events, String url, String rid, String sid, String vid, String apiKey, String group) {
            i.f(events, "events");
            i.f(url, "url");
            i.f(rid, "rid");
            i.f(sid, "sid");
            i.f(vid, "vid");
            i.f(apiKey, "apiKey");
            i.f(group, "group");
            return new EventsBatchBundle(events, url, rid, sid, vid, apiKey, group);
        }

        /**
         * mask bits 1 to 64 select, in field order, which arguments are replaced by the existing
         * bundle's values; e.g. mask 6 takes url and rid from eventsBatchBundle. marker is not
         * read.
         */
        public static EventsBatchBundle copy$default(EventsBatchBundle eventsBatchBundle, ArrayList eventList, String url, String rid, String sid, String vid, String apiKey, String group, int mask, Object marker) {
            if ((mask & 1) != 0) {
                eventList = eventsBatchBundle.events;
            }
            if ((mask & 2) != 0) {
                url = eventsBatchBundle.url;
            }
            if ((mask & 4) != 0) {
                rid = eventsBatchBundle.rid;
            }
            if ((mask & 8) != 0) {
                sid = eventsBatchBundle.sid;
            }
            if ((mask & 16) != 0) {
                vid = eventsBatchBundle.vid;
            }
            if ((mask & 32) != 0) {
                apiKey = eventsBatchBundle.apiKey;
            }
            if ((mask & 64) != 0) {
                group = eventsBatchBundle.group;
            }
            return eventsBatchBundle.copy(eventList, url, rid, sid, vid, apiKey, group);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("EventsBatchBundle(events=");
            sb.append(this.events);
            sb.append(", url=");
            sb.append(this.url);
            sb.append(", rid=");
            sb.append(this.rid);
            sb.append(", sid=");
            sb.append(this.sid);
            sb.append(", vid=");
            sb.append(this.vid);
            sb.append(", apiKey=");
            sb.append(this.apiKey);
            sb.append(", group=");
            sb.append(this.group);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            // Same 31-multiplier scheme as RecordingDataBundle over seven fields, with group added
            // last and not multiplied.
            int i = 0;
            ArrayList<Event> arrayList = this.events;
            int hashCode = (arrayList != null ? arrayList.hashCode() : 0) * 31;
            String str = this.url;
            int hashCode2 = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
            String str2 = this.rid;
            int hashCode3 = (hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31;
            String str3 = this.sid;
            int hashCode4 = (hashCode3 + (str3 != null ? str3.hashCode() : 0)) * 31;
            String str4 = this.vid;
            int hashCode5 = (hashCode4 + (str4 != null ? str4.hashCode() : 0)) * 31;
            String str5 = this.apiKey;
            int hashCode6 = (hashCode5 + (str5 != null ? str5.hashCode() : 0)) * 31;
            String str6 = this.group;
            if (str6 != null) {
                i = str6.hashCode();
            }
            return hashCode6 + i;
        }

        @Override
        public final boolean equals(Object obj) {
            // Equal for the same instance, or when all seven fields match by i.a.
            if (this != obj) {
                if (obj instanceof EventsBatchBundle) {
                    EventsBatchBundle eventsBatchBundle = (EventsBatchBundle) obj;
                    if (i.a(this.events, eventsBatchBundle.events) && i.a(this.url, eventsBatchBundle.url) && i.a(this.rid, eventsBatchBundle.rid) && i.a(this.sid, eventsBatchBundle.sid) && i.a(this.vid, eventsBatchBundle.vid) && i.a(this.apiKey, eventsBatchBundle.apiKey) && i.a(this.group, eventsBatchBundle.group)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Extends Throwable directly, so it is a checked type that catch (Exception) blocks do not
     * see; uploadRecording catches the whole family in one clause.
     */
    public abstract static class UploadException extends Throwable {
    }

    /**
     * Thrown when the session data file yields no text or no RecordingTiming.
     */
    public static final class MissingDataException extends UploadException {
    }

    /**
     * Thrown when a stored check or init result, or its rid, sid or vid, is absent.
     */
    public static final class MissingRecordingException extends UploadException {
    }

    /**
     * Thrown when the duration file yields null or empty text.
     */
    public static final class InvalidDurationException extends UploadException {
    }
}

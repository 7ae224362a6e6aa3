/*
 * Facade over two Retrofit services. The check, init, identify and update calls go to
 * RecorderService, while recording and event uploads go to UploadService. Each method returns a
 * Call that has not run yet, which callers enqueue, for example with an ApiCallback. Overloads
 * that take a bundle unpack its fields into the flat service parameters, and two helpers build
 * HTTPS URLs on a writer host.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.analytics.event.model.Event;
import com.cyvazo.sdk.smartlook.request.CheckRequest;
import com.cyvazo.sdk.smartlook.request.CheckResponse;
import com.cyvazo.sdk.smartlook.api.request.IdentifyRequest;
import com.cyvazo.sdk.smartlook.api.request.InitRequest;
import com.cyvazo.sdk.smartlook.request.InitResponse;
import com.cyvazo.sdk.smartlook.api.request.UpdateRequest;
import com.cyvazo.sdk.smartlook.request.UploadResponseBody;
import com.cyvazo.sdk.smartlook.api.service.RecorderService;
import com.cyvazo.sdk.smartlook.api.service.UploadService;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public final class RestHandler {

    public final RecorderService recorderService;

    public final UploadService uploadService;

    public RestHandler(RecorderService recorderService, UploadService uploadService) {
        this.recorderService = recorderService;
        this.uploadService = uploadService;
    }

    /**
     * Prefixes the host with the https scheme and appends the write path. The host is inserted as
     * is, and a null host becomes the text null.
     */
    public final String buildWriteUrl(String writerHost) {
        return "https://" + writerHost + "/write";
    }

    /**
     * Same pattern, using the Android events path.
     */
    public final String buildRecordEventsUrl(String writerHost) {
        return "https://" + writerHost + "/rec/events/android";
    }

    public final Call<CheckResponse> check(CheckRequest checkRequest) {
        return recorderService.check(checkRequest);
    }

    public final Call<InitResponse> init(RemoteSyncHandler.InitRequestBundle initRequestBundle) {
        // The three components are the init request, the lookup value and the SID, passed in that
        // order.
        return initRequest(initRequestBundle.component1(), initRequestBundle.component2(), initRequestBundle.component3());
    }

    public final Call<InitResponse> initRequest(InitRequest initRequest, String lookup, String sid) {
        return recorderService.init(initRequest, lookup, sid);
    }

    public final Call<UploadResponseBody> identify(IdentifyRequest identifyRequest) {
        return recorderService.identify(identifyRequest);
    }

    public final Call<UploadResponseBody> update(UpdateRequest updateRequest) {
        return recorderService.update(updateRequest);
    }

    public final Call<Void> uploadRecording(RecordingUploader.RecordingDataBundle recordingDataBundle) {
        // Arguments must follow uploadRecordingParts' order: video part, data, record part, URL,
        // group, rid, vid, server host, duration.
        return uploadRecordingParts(recordingDataBundle.getVideoPart(), recordingDataBundle.getDataPart(), recordingDataBundle.getRecordPart(), recordingDataBundle.getUrl(), recordingDataBundle.getGroup(), recordingDataBundle.getRid(), recordingDataBundle.getVid(), recordingDataBundle.getServerHost(), recordingDataBundle.getDuration());
    }

    public final Call<Void> uploadRecordingParts(MultipartBody.Part videoPart, RequestBody dataPart, RequestBody recordPart, String url, String group, String rid, String vid, String serverHost, long duration) {
        return uploadService.uploadRecording(videoPart, dataPart, recordPart, url, group, rid, vid, serverHost, duration);
    }

    public final Call<UploadResponseBody> uploadEvents(RecordingUploader.EventsBatchBundle eventsBatchBundle) {
        // Unpacks the bundle in uploadEventsBatch's order: events, URL, rid, sid, vid, API key,
        // group.
        return uploadEventsBatch(eventsBatchBundle.getEvents(), eventsBatchBundle.getUrl(), eventsBatchBundle.getRid(), eventsBatchBundle.getSid(), eventsBatchBundle.getVid(), eventsBatchBundle.getApiKey(), eventsBatchBundle.getGroup());
    }

    public final Call<UploadResponseBody> uploadEventsBatch(ArrayList<Event> events, String url, String rid, String sid, String vid, String apiKey, String group) {
        return uploadService.uploadEvents(events, url, rid, sid, vid, apiKey, group);
    }
}

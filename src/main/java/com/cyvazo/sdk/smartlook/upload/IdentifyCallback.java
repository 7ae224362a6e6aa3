/*
 * Listener for the identify call. A success marks identify as both done and sent in PrefsStore,
 * and the done flag makes shouldSkipIdentify skip later identify requests; errors are ignored.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.api.ApiCallback;
import com.cyvazo.sdk.smartlook.request.UploadResponseBody;
import com.cyvazo.sdk.smartlook.util.PrefsStore;

public final class IdentifyCallback implements ApiCallback.Listener<UploadResponseBody> {
    @Override
    public void onError() {
    }

    @Override
    public void onSuccess(UploadResponseBody responseBody) {
        PrefsStore.setIdentifyAlreadyDone(true);
        PrefsStore.setIdentifySent(true);
    }
}

/*
 * Listener for the referrer update call. A success clears the forced-update flag, so
 * shouldSkipUpdate stops further updates; an error leaves the flag set and does nothing else.
 */
package com.cyvazo.sdk.smartlook.upload;

import com.cyvazo.sdk.smartlook.api.ApiCallback;
import com.cyvazo.sdk.smartlook.request.UploadResponseBody;
import com.cyvazo.sdk.smartlook.util.PrefsStore;

public final class UpdateCallback implements ApiCallback.Listener<UploadResponseBody> {
    @Override
    public void onError() {
    }

    @Override
    public void onSuccess(UploadResponseBody responseBody) {
        PrefsStore.setReferrerUpdateForce(false);
    }
}

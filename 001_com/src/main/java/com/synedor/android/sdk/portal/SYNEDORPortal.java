/*
 * Opens pages in WebPortalActivity, either the auth page at the configured API URL or any URL
 * passed in, each handed over as the BASE_URL extra.
 */
package com.synedor.android.sdk.portal;

import android.content.Context;
import android.content.Intent;

import com.synedor.android.sdk.config.SYNEDORConfig;

public class SYNEDORPortal {
    private Context context;
    private SYNEDORConfig config = SYNEDORConfig.getConfig();

    public SYNEDORPortal(Context c) {
        if (c == null) {
            throw new IllegalArgumentException("c cannot be null! Must provide a valid context!");
        }
        this.context = c;
    }

    // Opens the given URL in a new WebPortalActivity
    private void launchWebViewActivity(String baseUrl) {
        Intent intent = new Intent(this.context, WebPortalActivity.class);
        // NEW_TASK is needed because the stored context need not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BASE_URL", baseUrl);

        this.context.startActivity(intent);
    }

    public void openAuthPage() {
        launchWebViewActivity(SYNEDORConfig.getConfig().getApiUrl());
    }

    public void openWebPortal(String urlFromAPI) {
        launchWebViewActivity(urlFromAPI);
    }
}

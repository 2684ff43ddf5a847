/*
 * Receives an asynchronous request's outcome: a transport failure, or a success flag and body.
 */
package com.synedor.android.sdk.api;

public interface SYNEDORApiResponseHandler {

    void LDRLYAPIResponse(Exception exception, boolean response_successful, String response_body);

}

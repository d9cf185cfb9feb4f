// Stand-in for the Google Play billing helper's result (see IabHelper).
package com.norvofen.union.platform;

/**
 * Message kept as given; Google's sample appends a response description.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    public String toString() { return "IabResult: " + mMessage + " (" + mResponse + ")"; }
}

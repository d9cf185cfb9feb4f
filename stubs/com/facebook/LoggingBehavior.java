// Stand-in for the Facebook SDK (a sign-in service, not rebuilt).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, INCLUDE_ACCESS_TOKENS, INCLUDE_RAW_RESPONSES, DEVELOPER_ERRORS
}

/*
 * A PaymentSettings subtype that adds no fields or methods.
 */
package com.brivetor.android.sdk.model;

public class QueryRequest extends PaymentSettings {
}

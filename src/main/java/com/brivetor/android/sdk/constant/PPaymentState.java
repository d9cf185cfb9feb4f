package com.brivetor.android.sdk.constant;

/**
 * Integer codes for payment states, numbered 0 to 11 with no gaps. Each value must stay unique,
 * since changing a number changes the meaning of any code already compared against it.
 */
public class PPaymentState {

	/**
	 * Payment request received, wait for payment
	 */
	public static final int PENDING = 0;
	/**
	 * Payment paid completed
	 */
	public static final int COMPLETED = 1;
	/**
	 * Payment paid partial
	 */
	public static final int PAID_PARTIAL = 2;
	/**
	 * Payment paid failed
	 */
	public static final int FAILED = 3;
	/**
	 * Payment cancelled by user
	 */
	public static final int CANCELLED_BY_USER = 4;
	/**
	 * Payment cancelled
	 */
	public static final int CANCELLED = 5;
	/**
	 * Payment rejected by bank
	 */
	public static final int REJECTED_BY_BANK = 6;
	/**
	 * Payment expired
	 */
	public static final int EXPIRED = 7;
	/**
	 * Payment refund pending
	 */
	public static final int REFUND_PENDING = 8;
	/**
	 * Payment refunded
	 */
	public static final int REFUNDED = 9;
	/**
	 * Payment refund failed
	 */
	public static final int REFUND_FAILED = 10;
	/**
	 * Payment chargeback
	 */
	public static final int CHARGEBACK = 11;

}

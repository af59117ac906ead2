/*
 * Declares integer error code constants; EC1502 holds 1502.
 */
package com.draratia.android.roommate;

public interface ErrorCode {
	public static final int EC1502 = 1502;

}

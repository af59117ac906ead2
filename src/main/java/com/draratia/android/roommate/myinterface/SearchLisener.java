/*
 * Generic search callback: onFinish gets the typed result and onFailed an int code; the CODE_
 * fields are implicitly static final.
 */
package com.draratia.android.roommate.myinterface;

public interface SearchLisener<T> {
	public int CODE_SUCCEED = 0;
	public int CODE_TIME_OUT = 1;
	public int CODE_DATA_EMPTY = 2;
	public int CODE_SERVCE_EXCEPTION = 3;
	public int CODE_SERVCE_QUIT = 4;
	public int CODE_OTHER = 5;
	public void onFinish(T data);
	public void onFailed(int errorCode);
}

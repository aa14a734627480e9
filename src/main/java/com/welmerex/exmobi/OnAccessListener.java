/*
 * Callback through which AccessAgent reports a token's result code, text, message and lifetime,
 * plus a thread.
 */
package com.welmerex.exmobi;

public interface OnAccessListener {
    public void onResult(int result, String tokenText, String message, String expiresIn , Thread httpthread);
}

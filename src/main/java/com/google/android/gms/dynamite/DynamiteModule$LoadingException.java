/*
 * Checked exception that keeps a message and, through its second constructor, an underlying cause.
 */
package com.google.android.gms.dynamite;

import c.b.a.a.g.g_2;

public class DynamiteModule$LoadingException extends Exception {
    public DynamiteModule$LoadingException(String str, g_2 marker) {
        super(str);
    }

    /**
     * Passing th to super chains it, so getCause() and printed stack traces show the original
     * failure.
     */
    public DynamiteModule$LoadingException(String str, Throwable th, g_2 marker) {
        super(str, th);
    }
}

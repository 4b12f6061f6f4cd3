/*
 * Single-method callback that delivers a result of type T once an asynchronous task finishes.
 */
package com.ixrino;

interface ResultCallback<T> {
    public void onResult(T result);
}

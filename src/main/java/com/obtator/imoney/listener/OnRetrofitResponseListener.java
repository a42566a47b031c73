/*
 * Single-method callback that receives one integer action value.
 */
package com.obtator.imoney.listener;

public interface OnRetrofitResponseListener {
    public void response(int action);
}

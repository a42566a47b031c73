/*
 * Base Retrofit callback for requests that can be abandoned. After cancel(), both callbacks stop
 * at once; otherwise a failure becomes a short toast chosen by error kind.
 */
package com.obtator.imoney.network;

import android.content.Context;
import android.widget.Toast;

import com.obtator.imoney.R;
import com.obtator.imoney.utility.ToastUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RetrofitCallback<T> implements RetrofitInterface<T> {
    private Context context;
    /**
     * Once true, both callback methods return before doing anything.
     */
    private boolean isCancel;

    public RetrofitCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(T t, Response response) {
        // Returning here only ends the base method, so an overriding success must check isCancel()
        // itself to skip canceled replies.
        if (isCancel) return;
    }

    @Override
    public void failure(RetrofitError error) {
        if (isCancel) return;
        // Network and unexpected errors have no HTTP response, so the status is read only when
        // there is one.
        if (error.isNetworkError()) {
            ToastUtils.showToast(context, context.getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
        } else if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
            ToastUtils.showToast(context, context.getString(R.string.msg_network_permission_is_unavailable), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(context, error.toString(), Toast.LENGTH_SHORT);
        }

    }

    public void cancel() {
        isCancel = true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }
}

/*
 * Startup screen that logs the device in before opening the app. onCreate reads the app version
 * and IMEI, checks the operator code, builds an encoded login payload and posts it. The login
 * callback decodes the response token and, depending on its code, opens MainActivity, opens
 * ActiveActivity, shows a toast or shows the retry view. The fields version, keyEncode and data
 * are filled before the first login and reused unchanged by every retry.
 */
package com.obtator.imoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nimbusds.jose.JOSEException;
import com.obtator.imoney.component.LoadingLayout;
import com.obtator.imoney.model.UserInfo;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.ToastUtils;
import com.obtator.imoney.utility.Ultils;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {

    protected LoadingLayout loadingLl;
    private String imei;
    private boolean isOperatorCodeOk;
    private String version;
    private String data;
    private String keyEncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initLoadingLayout();

        // The loading layout stays hidden until a request fails, when showRetry makes it visible
        // again.
        hideLoading();

        getVersion();

        imei = Ultils.getImei(this);
        if (null != imei && !imei.equals("")) {
            isOperatorCodeOk = Ultils.getOperatorCode(this);
            if (isOperatorCodeOk) {
                try {
                    // A JOSEException here is only logged and login still runs, sending whatever
                    // data and keyEncode hold.
                    encodeImei();
                } catch (JOSEException e) {
                    e.printStackTrace();
                }
                login();
            } else {
                ToastUtils.showToast(this, getString(R.string.msg_sim_not_found), Toast.LENGTH_SHORT);
            }

        } else {
            ToastUtils.showToast(this, getString(R.string.msg_imei_not_found), Toast.LENGTH_SHORT);
        }
    }

    private void initLoadingLayout() {
        loadingLl = (LoadingLayout) this.findViewById(R.id.ll_loading);
        // A retry tap reruns login with the keyEncode and data built in onCreate; the payload is
        // not rebuilt.
        loadingLl.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void showLoading() {
        loadingLl.setVisibility(View.VISIBLE);
        loadingLl.setLoading(true);
    }

    private void showRetry() {
        loadingLl.setVisibility(View.VISIBLE);
        loadingLl.setLoading(false);
    }

    private void hideLoading() {
        loadingLl.setVisibility(View.GONE);
    }

    private void showRetry(String message) {
        loadingLl.setVisibility(View.VISIBLE);
        loadingLl.setLoading(message, false);
    }

    private void getVersion() {
        version = Ultils.getVersion(this);
    }

    private void encodeImei() throws JOSEException {
        String username = Ultils.getUserName(this);
        // With no username, keyEncode and data are left unset.
        if (null != username) {
            // The current time in milliseconds, as a decimal string, is both the encoding key and
            // the keyEncode value sent with the payload.
            keyEncode = System.currentTimeMillis()+"";
            String json = JsonUtility.loginObj(username, Ultils.getDeviceName(), imei, keyEncode).toString();
            data = JWTUltils.encode(keyEncode, json);
        }
    }

    private void login() {
        // The layout is hidden while the request is in flight and reappears only through
        // showRetry.
        hideLoading();
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The untyped response object is turned back into JSON text so ParserUtility can
                // read the key and token from it.
                String json = new Gson().toJson(o);

                try {
                    String key = ParserUtility.parserKey(json);
                    String token = ParserUtility.parserToken(json);

                    // The token is decoded with the key taken from the same response.
                    String jsonDecode = JWTUltils.decode(key, token);

                    if (null != jsonDecode && !jsonDecode.equals("")) {
                        // An empty code or "-1" means an invalid user, "0" means success, and any
                        // other code is passed on to ActiveActivity.
                        String code = ParserUtility.parserCodeString(jsonDecode);
                        if (null == code || code.equals("")) {
                            ToastUtils.showToast(SplashActivity.this, getString(R.string.msg_user_is_not_valid), Toast.LENGTH_SHORT);
                        } else if (code.equals("0")) {
                            UserInfo userInfo = ParserUtility.parserUserInfo(jsonDecode);
                            // A success code whose user info cannot be parsed is treated like a
                            // failed request and offers a retry.
                            if (userInfo != null) {
                                IMoneyPreference.setUserInfo(getApplicationContext(), userInfo);
                                nextActivity();
                            } else {
                                showRetry();
                            }
                        } else if (code.equals("-1")) {
                            ToastUtils.showToast(SplashActivity.this, getString(R.string.msg_user_is_not_valid), Toast.LENGTH_SHORT);
                        } else {
                            activeActivity(code);
                        }
                    } else {
                        showRetry();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetry();
                } catch (JOSEException e) {
                    showRetry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors all lead to the same retry view, with no message.
                showRetry();
            }
        };
        RetrofitHelper.getRemoteServices().login(version, keyEncode, data, callback);
    }

    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // close this activity
        finish();
    }

    private void activeActivity(String code) {
        Intent intent = new Intent(this, ActiveActivity.class);
        Bundle b = new Bundle();
        // ActiveActivity receives the server's code as a string extra under the key "CODE".
        b.putString("CODE", code);
        intent.putExtras(b);
        startActivity(intent);
        // close this activity
        finish();
    }
}

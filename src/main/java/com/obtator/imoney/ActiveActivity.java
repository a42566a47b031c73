/*
 * Activates the device for a user with an SMS code. The get-code button texts 8098, and a receiver
 * registered at runtime copies the code from the reply into the input field and into preferences.
 * Confirm contacts the server only if the request text is found among sent messages. encodeImei
 * then fills keyEncode and data, and active posts them. A successful reply is decoded with the key
 * it carries, the user info is saved, and MainActivity replaces this screen.
 */
package com.obtator.imoney;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nimbusds.jose.JOSEException;
import com.obtator.imoney.model.UserInfo;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.LoadingDialogUtility;
import com.obtator.imoney.utility.LogUtility;
import com.obtator.imoney.utility.SmsUltils;
import com.obtator.imoney.utility.TelephoneUltils;
import com.obtator.imoney.utility.ToastUtils;
import com.obtator.imoney.utility.Ultils;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActiveActivity extends Activity {

	private EditText codeEt;
	private Button getCodeBt;
	private Button confirmBt;
	/**
	 * Taken from the CODE extra, or "0" when the intent has no extras. It is the suffix of the
	 * request SMS and of the sent-message check.
	 */
	private String userCode;
	
	/**
	 * Rebuilt on every confirm in encodeImei. The same string is the key given to JWTUltils.encode
	 * and is also sent beside data in the login call.
	 */
	private String keyEncode;
	private String data;
	private String version;
	private String imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		initControl();
		Bundle b = getIntent().getExtras();
		if (b != null)
			userCode = b.getString("CODE");
		else
			userCode = "0";
		getVersion();
		// Registered here and unregistered in onDestroy, so incoming SMS are handled for the whole
		// life of the activity, not only while it is visible.
		registerReceiver(smsReciever, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	private void initControl(){
		codeEt = (EditText) findViewById(R.id.myEditTextCode);
		getCodeBt = (Button) findViewById(R.id.myButtonGetCode);
		confirmBt = (Button) findViewById(R.id.myButtonConfirm);
		
		getCodeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TelephoneUltils.sendSms(ActiveActivity.this, "8098", "NG1 "+userCode);
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable codeE = codeEt.getText();
				if(codeE != null){
					// checkInboxSentMsg gets the same number and text that the get-code button
					// sends. A false result shows the code-not-valid toast and sends no request.
					boolean check = SmsUltils.checkInboxSentMsg(ActiveActivity.this, "8098", "NG1 "+userCode);
					if(check){
						String code = codeE.toString();
						if(code != null && !code.equals("")){
							// encodeImei must run first, because active reads the keyEncode and
							// data fields that it fills.
							encodeImei(code);
							active(code);
						}
					}else{
						ToastUtils.showToast(ActiveActivity.this, getString(R.string.msg_code_not_valid), Toast.LENGTH_SHORT);
					}
					
				}
			}
		});
	}
	
	private void getVersion(){
		version = Ultils.getVersion(this);
	}
	
	private void encodeImei(String code){
		String user = Ultils.getUserName(this);
		imei = Ultils.getImei(this);
		if(user != null){
			keyEncode = ""+System.currentTimeMillis();
			String json = JsonUtility.activeObj(user, Ultils.getDeviceName(), imei, code, keyEncode).toString();
			data = JWTUltils.encode(keyEncode, json);
		}
	}
	
	private void active(String code){
		LoadingDialogUtility.show(this, getString(R.string.msg_loading));
		// The response carries its own key and token, and the token is decoded with that key. In
		// the decoded code field, "0" saves the user info and moves on, and "-1" reports an
		// invalid user. Any other value, an empty decode or a parse error reports failure.
		RetrofitHelper.getRemoteServices().login(version, keyEncode, data, new Callback<Object>() {
			
			@Override
			public void success(Object o, Response response) {
				LoadingDialogUtility.cancel();
				// Retrofit hands back an untyped object, so Gson turns it back into JSON text for
				// ParserUtility.
				String json = new Gson().toJson(o);
				try {
					String key = ParserUtility.parserKey(json);
					String token = ParserUtility.parserToken(json);
					String jsonDecode = JWTUltils.decode(key, token);
					if(jsonDecode != null && !jsonDecode.equals("")){
						String codeString = ParserUtility.parserCodeString(jsonDecode);
						if(codeString.equals("0")){
							UserInfo userInfo = ParserUtility.parserUserInfo(jsonDecode);
							if(userInfo != null){
								IMoneyPreference.setUserInfo(getApplicationContext(), userInfo);
								// The user info is saved before MainActivity starts, so the
								// fragments there can read it from preferences.
								nextActivity();
								ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_successful), Toast.LENGTH_SHORT);
							}else{
								ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT);
							}
						}else if(codeString.equals("-1")){
							ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_user_is_not_valid), Toast.LENGTH_SHORT);
						}else{
							ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT);
						}
					}else{
						ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT);
					}
					
				} catch (JSONException e) {
					ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT);
					e.printStackTrace();
				} catch (JOSEException e) {
					ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_unsuccessful), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				LoadingDialogUtility.cancel();
				ToastUtils.showToast(ActiveActivity.this, ActiveActivity.this.getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
			}
		});
		
	}
	
	/**
	 * Turns each PDU into a message. Only senders 8098 or +8098 are searched with
	 * Ultils.getSmsCode, and a non-empty code fills the field.
	 */
	private BroadcastReceiver smsReciever = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			LogUtility.W("SmsReceiver", "senderNum: " );
			
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				for(int i=0;i<pdus.length;i++){
					
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
					
					String smsBody = smsMessage.getMessageBody();
					String address = smsMessage.getOriginatingAddress();
					if(address.equals("+8098") || address.equals("8098")){
						LogUtility.W("SmsReceiver", "Body received");
						String code = Ultils.getSmsCode(smsBody);
						if(code != null && !code.equals("")){
							LogUtility.W("SmsReceiver", "Code received");
							// The code is also stored so that onResume can put it back into the
							// field.
							IMoneyPreference.setSmsCode(context, code);
							codeEt.setText(code);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReciever);
	}

	private void nextActivity(){
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the field from the stored code, which covers a code that arrived while the
		// activity was in the background.
		String code = IMoneyPreference.getSmsCode(this);
		if(code != null && !code.equals("")){
			codeEt.setText(code);
		}
	}
}

/*
 * Shows an offer's details from intent extras, fetches a step code from the remote service, and
 * only then lets the user install or open the app and record it locally. initControl loads the
 * HTML description and the thumbnail, checks whether the package is already installed, and calls
 * getAppDetail. getAppDetail sends a JWT-signed request, and its callback enables the install
 * button only when the response has status 1 and a step code that parses. Pressing install opens
 * the app or its store page, then saves a new Product built from the extras and the step code's
 * token and key, unless one is already stored, and closes.
 */
package com.obtator.imoney.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obtator.imoney.R;
import com.obtator.imoney.component.LoadingLayout;
import com.obtator.imoney.component.RectImageView;
import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.StepCode;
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

public class DescriptionDlg extends Activity implements View.OnClickListener {
	private WebView webView;
	private Button cancelBt, installBt;
	private String packageName, linkApp, desciption, appId, title, largeThumbnail;
	private RectImageView thumbnailImageView;
	/**
	 * Copied from the intent extras in onCreate and used only when saveProduct builds a new
	 * Product.
	 */
	private int gold, time2RunApp, appHoldDay;
	/**
	 * Set once in initControl. onClick uses it to choose between launching the app and opening the
	 * store page.
	 */
	private boolean installed = false;
	private ProductDao productDao;
	private UserInfo userInfo;
    /**
     * Set by a successful detail request. saveProduct reads its token and key, and it is reached
     * only through the install button, which is enabled only right after a non-null step code is
     * parsed.
     */
    private StepCode stepCode;
    protected LoadingLayout loadingLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.description_layout);
		userInfo = IMoneyPreference.getUserInfo(this);
		productDao = ProductDao.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		// The extras are required here: getExtras is used without a null check.
		desciption = bundle.getString("DES");
		linkApp = bundle.getString("LINK");
		appHoldDay = bundle.getInt("HOLD_DAY");
		appId = bundle.getString("AP_ID");
		gold = bundle.getInt("GOLD");
		time2RunApp = bundle.getInt("TIME_RUN");
		title = bundle.getString("TITLE");
		largeThumbnail = bundle.getString("LARGE");
		packageName = bundle.getString("PACKAGE");
		initControl();
		super.onCreate(savedInstanceState);
	}
	
	private void initControl() {
		webView = (WebView) findViewById(R.id.myWebview);
		cancelBt = (Button) findViewById(R.id.myButtonOk);
		installBt = (Button) findViewById(R.id.myButtonInstall);
		// Stays disabled until initSuccess receives a valid step code.
		installBt.setEnabled(false);
		initLoadingLayout();
		
	    webView.loadData(desciption, "text/html; charset=UTF-8", null);
		installed = Ultils.isPackageInstalled(packageName, this);
		thumbnailImageView = (RectImageView) findViewById(R.id.myImageViewIcon);

		Picasso.with(this).load("http://images.example" + largeThumbnail)
		.error(R.drawable.ic_no_image)
		.placeholder(R.drawable.ic_no_image)
		.into(thumbnailImageView);
			installBt.setOnClickListener(this);
			cancelBt.setOnClickListener(this);
			try {
				getAppDetail();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.myButtonInstall)
		{
			if(installed) {
				Ultils.launchApp(DescriptionDlg.this, packageName);
			} else {
				Ultils.gotoMarket(DescriptionDlg.this, packageName);
			}

			// Runs after the launch or market intent has been started and before finish.
			saveProduct();
			finish();
		} else if(v.getId() == R.id.myButtonOk){
			finish();
		}
	}
	
	private void saveProduct() {
		Product product = productDao.getProduct(packageName);
		
		// Only inserts. An existing row for the package keeps all of its stored values.
		if(product == null) {
			product = new Product();
			product.setPackageName(packageName);
			product.setApp_id(appId);
			product.setAppHoldDay(appHoldDay);		
			product.setTime2RunApp(time2RunApp);
			product.setAppLink(linkApp);
			product.setGold(gold);
			product.setCurTime(0);
			product.setToken(stepCode.getToken());
			product.setKey(stepCode.getKey());
			product.setTitle(title);
			product.setPassed(false);
			// New records start with curTime 0, passed false and code -1.
			product.setCode(-1);
			productDao.addOrUpdate(product);
		}
	}
	
    private void initLoadingLayout() {
        loadingLl = (LoadingLayout) findViewById(R.id.ll_loading);
        // A tap on the loading layout repeats the same detail request as a retry.
        loadingLl.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
					getAppDetail();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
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
    /**
     * The same timestamp string goes into the request and into the JWT, together with the JSON
     * built from the user id and app id.
     */
    private void getAppDetail() throws PackageManager.NameNotFoundException{
        showLoading();
        String timestamp = System.currentTimeMillis() + "";
        String content = JsonUtility.getDetailObj(userInfo.getUserId(), appId).toString();
        String token = JWTUltils.encode(timestamp, content);
        RetrofitHelper.getRemoteServices().getDetail(Ultils.getVersion(this), timestamp, token, new Callback<Object>() {
            @Override
            public void success(Object obj, Response response) {
                hideLoading();
                initSuccess(obj);
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                initFailure();
            }
        });
    }

    /**
     * Gson serializes the untyped Retrofit body back to JSON so that ParserUtility can read it as
     * text.
     */
    private void initSuccess(Object obj){
        if (obj != null) {
            String json = new Gson().toJson(obj);
            try {
                int status = ParserUtility.parseStatus(json);
                // Status 1 with a step code enables install. Status 1 without a step code, or any
                // status other than 0 and 1, shows retry. Status 0 shows an out-of-service toast
                // and keeps install disabled without offering retry.
                if (status == 1) {
                    stepCode = ParserUtility.parserStepCode(json);
                    if(stepCode != null){
                        installBt.setEnabled(true);
                    }else{
                        installBt.setEnabled(false);
                        showRetry();
                    }
                } else if(status == 0) {
					ToastUtils.showToast(this, getString(R.string.msg_out_of_service), Toast.LENGTH_SHORT);
					installBt.setEnabled(false);
				}else {
                    installBt.setEnabled(false);
                    showRetry();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showRetry();
            }
        } else {
            showRetry();
        }
    }

    /**
     * Every network failure leaves the loading layout in its retry state.
     */
    private void initFailure(){
        showRetry();
    }
}

/*
 * Sets up each test on a phone: ApiServer is started, ProductDao's cached instance is cleared, and
 * the phone gets a device id, SIM operator and account. Subclasses store a signed-in user through
 * IMoneyPreference, open MainActivity and pick a drawer row with show, then wait for background
 * work with await. Other helpers count list rows, start the next requested activity, and register
 * packages with launcher activities on Robolectric's package manager.
 */
package com.obtator.imoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.model.UserInfo;
import com.obtator.imoney.utility.IMoneyPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import imoneystub.ApiServer;
import imoneystub.Phone;

/**
 * Each test runs on a phone of the API stand-in's active account, against a fresh stand-in state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String IMEI = "356938035643809";
	MainActivity main;

	@Before
	public void setUpPhone() throws Exception {
		ApiServer.start();
		// Clears the singleton by reflection, so a helper built for one test's application is not
		// reused by the next.
		java.lang.reflect.Field dao = ProductDao.class.getDeclaredField("instance");
		dao.setAccessible(true);
		dao.set(null, null);
		Phone.setUp(IMEI, "45204", "an.nguyen@gmail.com");
	}

	/** Signs in as the stand-in's user with the given id, as SplashActivity stores it. */
	static void signIn(String userId, int coin) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setGold(coin);
		// Only the id and coin are set; pcoin stays 0.
		IMoneyPreference.setUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	/** Signs in, opens the main screen and the side menu's screen at index. */
	Fragment show(String userId, int coin, int index) {
		signIn(userId, coin);
		// setup runs create, start and resume, so onCreate has already shown the home screen
		// before the tap.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, index, index);
		// The drawer tap's transaction commits later, so the looper is idled before the fragment
		// is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The list's rows, its loading footer left out. */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The paged lists add a loading footer, which puts them in a HeaderViewListAdapter whose
		// count includes it. The wrapped adapter counts only data rows, so 10 rows plus a footer
		// gives 10.
		return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// A false answer from Phone.await becomes a failing test.
		if (!Phone.await(done)) {
			throw new AssertionError("timed out");
		}
	}

	/** The activity that activity asked to start, started. */
	static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Builds the activity from the very intent that was recorded, so its extras arrive as the
		// app set them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Installs a package with a launcher activity on the phone. */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registering the package makes getPackageInfo find it, so isPackageInstalled answers
		// true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		// getLaunchIntentForPackage resolves this launcher entry, so launchApp has an intent to
		// start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);
	}
}

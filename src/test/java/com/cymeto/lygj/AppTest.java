package com.cymeto.lygj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.lygj.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import busservice.BusService;

/** Starts the bus service stand-in on loopback and the app against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BusService service;
	protected ActivityController<JHGJActivity> controller;

	@Before
	public void startService() throws Exception {
		startService("", "");
	}

	/** Starts the stand-in on the data file with the first text replaced by the second. */
	protected void startService(String text, String by) throws Exception {
		if (service != null) {
			service.stop();
		}
		String data = new String(Files.readAllBytes(Paths.get(AppTest.class.getResource("/bus-data.xml").toURI())), "UTF-8");
		service = new BusService(new ByteArrayInputStream((text.isEmpty() ? data : data.replace(text, by)).getBytes("UTF-8")));
		service.start(0);
		Constant.SERVICE_WS = service.url("/gpsapp/page/webservices/MobileWebService.asmx");
		Constant.WEATHER_WS = service.url("/page/webservices/MobileWebService.asmx?");
		Constant.DOWNLOAD_URL = service.url("/download/lygj.apk");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** StartActivity from launch until it hands over, then the JHGJActivity it opened. */
	protected JHGJActivity startApp() {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.isFinishing();
			}
		});
		Intent next = shadowOf(start).getNextStartedActivity();
		controller = Robolectric.buildActivity(JHGJActivity.class, next).setup();
		return controller.get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Fragment shown(JHGJActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.aj_content);
	}

	/** Clicks the view of the activity with that id once pending fragment changes are done. */
	protected static void click(JHGJActivity activity, int id) {
		shown(activity);
		activity.findViewById(id).performClick();
		shown(activity);
	}

	/** The label of each row of the list, "footer" for the clear-history row. */
	protected static List<String> rows(ListView list, int labelId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(row.getId() == R.id.fs_clear ? "footer" : text(row, labelId));
		}
		return rows;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static JHApplication app() {
		return (JHApplication) RuntimeEnvironment.getApplication();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

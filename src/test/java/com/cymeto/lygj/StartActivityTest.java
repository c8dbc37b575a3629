/*
 * Starts the app against the test's local service and checks the startup path: the service address
 * is read first, then the lines and stations, and then the homepage fragment shows. The two
 * failure tests start the service with one pair of reply strings passed in. They expect, in turn,
 * the line load to fail and the address read to fail, and check the notice each failure shows.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.cymeto.lygj.fragment.HomepageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class StartActivityTest extends AppTest {

	/** The service address, then lines and stations, then the homepage. */
	@Test
	public void startLoadsLinesAndStationsThenShowsHomepage() {
		JHGJActivity activity = startApp();
		assertEquals(service.url("/gpsapp/page/webservices/MobileWebService.asmx"), app().getServiceADD().getWs());
		assertEquals(4, app().getLines().size());
		assertEquals(12, app().getStations().size());
		assertTrue(shown(activity) instanceof HomepageFragment);
		View page = shown(activity).getView();
		StringBuilder screen = new StringBuilder();
		for (int id : new int[] { R.id.fh_ib_weiguanwang, R.id.fh_ib_weizhang, R.id.fh_ib_train, R.id.fh_ib_zixingche, R.id.fh_ib_weather }) {
			screen.append(' ').append(((Button) page.findViewById(id)).getText());
		}
		// Only prints the homepage button labels and the counts; nothing in this loop is asserted.
		System.out.println("homepage:" + screen + "; lines " + app().getLines().size() + ", stations " + app().getStations().size());
	}

	/** A line load that fails shows its notice and still opens the main screen. */
	@Test
	public void failedLineLoadShowsNoticeAndStillOpens() throws Exception {
		// With these strings the line load is expected to fail, leaving no lines. The 12 stations
		// still load and the homepage still opens.
		startService("tick_price=\"2\"", "tick_price=\"二\"");
		JHGJActivity activity = startApp();
		assertTrue(shown(activity) instanceof HomepageFragment);
		assertTrue(ShadowToast.showedToast("线路数据请求出错……"));
		assertEquals(0, app().getLines().size());
		assertEquals(12, app().getStations().size());
	}

	/** A service address that can't be read says so on the splash screen. */
	@Test
	public void failedServiceAddressShowsNotice() throws Exception {
		startService("cid=\"1\"", "cid=\"一\"");
		// Only the splash activity is built here; the test waits for the address failure toast.
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("城市请求出错……");
			}
		});
	}
}

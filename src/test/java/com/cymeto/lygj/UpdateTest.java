/*
 * Checks the update offer at startup. When the local service reports a version other than the
 * app's, a dialog offers the update. Its positive button starts DownloadAppService, and the
 * service, run by hand here, stops itself and starts an install view for the downloaded package
 * file. The second test checks that the same version shows no dialog, and that the negative button
 * closes the dialog without starting a service.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cymeto.lygj.utils.DownloadAppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class UpdateTest extends AppTest {

	/** Another server version offers the update; 更新 downloads and hands on the package. */
	@Test
	public void newVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		service.version = "2.0";
		JHGJActivity activity = startApp();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadAppService.class.getName(), started.getComponent().getClassName());

		// Robolectric only records the started intent, so the service is built from that intent
		// and given one start command.
		final ServiceController<DownloadAppService> download = Robolectric.buildService(DownloadAppService.class, started).create()
				.startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(download.get()).isStoppedBySelf();
			}
		});
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in update package of the bus app",
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		// Destroying a newly built main activity stops the download service.
		Robolectric.buildActivity(JHGJActivity.class).setup().destroy();
		assertEquals(DownloadAppService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	/** The same version offers nothing; 取消 closes the dialog without a download. */
	@Test
	public void sameVersionOffersNothingAndCancelCloses() {
		startApp();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 0.9 differs from the app's version, so this second start offers the update.
		service.version = "0.9";
		startApp();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedService());
	}
}

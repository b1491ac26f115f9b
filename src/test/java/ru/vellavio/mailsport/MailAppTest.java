/*
 * Checks that URLManager builds request URLs carrying the distributor twice and an app uid, and
 * that re-initialising the manager restores the same uid.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.contentapps.engine.activity.MainBase;
import ru.pelraro.sport.AntConfig;
import ru.vellavio.mailsport.utils.URLManager;

@RunWith(RobolectricTestRunner.class)
public class MailAppTest {

	@Test
	public void everyRequestCarriesTheDistributorAndAppUidKeptAcrossARestart() {
		String url = URLManager.getInstance().getUrl("getRubrics");
		assertTrue(url, url.startsWith("getRubrics?first=" + AntConfig.CURRENT_DISTRIBUTOR
				+ "&current=" + AntConfig.CURRENT_DISTRIBUTOR + "&appuid="));
		String uid = MainBase.APP_UID;
		assertFalse(uid.isEmpty());

		// Clearing the static uid and re-initialising stands for a restart. The uid must come back
		// equal, so it is kept somewhere beyond that static field.
		MainBase.APP_UID = null;
		URLManager.initInstance(RuntimeEnvironment.getApplication());
		assertEquals(uid, MainBase.APP_UID);
		assertEquals(url, URLManager.getInstance().getUrl("getRubrics"));
	}
}

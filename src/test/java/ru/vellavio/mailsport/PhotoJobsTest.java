/*
 * Drives the photo screens end to end in Robolectric against a stub server loaded with RECORDS.
 * Each test calls openMain, which starts the server and waits for Main, then reaches a Gallery
 * activity through a list row, the main page carousel, an article photo, a proxy or Gallery.run.
 * nextGallery is the common exit: it takes the next started activity and waits until its first
 * photo has a drawable, and assertPhotos then pages through with showPage and checks each loaded
 * URL, bitmap size and caption. The find, list and image helpers look views up again on every
 * wait, since pages and adapters are replaced as data arrives.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.vellavio.mailsport.adapters.GalleriesListAdapter;
import ru.vellavio.mailsport.adapters.GalleryAdapter;
import ru.vellavio.mailsport.adapters.InfographicsListAdapter;
import ru.vellavio.mailsport.adapters.MainPageListAdapter;
import ru.vellavio.mailsport.loaders.NewsLoader;
import ru.vellavio.mailsport.widgets.InnerViewPager;
import ru.pelraro.mailnews.widgets.GalleryImageItem;
import ru.pelraro.sport.R;
import stubserver.AppDriver;

/**
 * The photo jobs, from the program's start: the gallery and infographic lists, the main page's
 * gallery carousel, the photo viewer with its save and share menu and its end-of-gallery dialog, and
 * the activities that open a gallery or an infographic by id.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends JobTestSupport {
	/**
	 * Stub server data: one rubric, one news item with two photos, three galleries (303 has no
	 * description, url or source), two infographics and one user for sign-in. The w and h query
	 * values in photo paths are the sizes the tests expect the decoded bitmaps to have, so
	 * changing one means changing the assertion that reads it.
	 */
	private static final String RECORDS = "{\"rubrics\":[{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\",\"feed_enabled\":true}],"
			+ "\"news\":[{\"id\":11,\"rubric_id\":1,\"title\":\"Тур сыгран\",\"textPreview\":\"Итоги\",\"text\":\"<p>Итоги тура</p>\",\"date_ago\":600,\"hot\":1,"
			+ "\"image\":\"/img/n11.png\",\"url\":\"http://sport.example/11\",\"photo_list\":[\"/img/n11-a.png?w=90&h=60\",\"/img/n11-b.png?w=70&h=50\"]}],"
			+ "\"galleries\":[{\"id\":301,\"rubric_id\":1,\"date_ago\":3600,\"title\":\"Финал Кубка\",\"description\":\"Кубок разыгран\",\"image\":\"/img/g301.png\","
			+ "\"url\":\"http://sport.example/g/301\",\"source\":\"Агентство\",\"sourceUrl\":\"http://photo.example\",\"photo_list\":["
			+ "{\"image_full\":\"/img/g301-1.png?w=200&h=100\",\"description\":\"Вынос кубка\"},"
			+ "{\"image_full\":\"/img/g301-2.png?w=150&h=120\",\"description\":\"Гол\"},"
			+ "{\"image_full\":\"/img/g301-3.png?w=120&h=160\",\"description\":\"Награждение\"}]},"
			+ "{\"id\":302,\"rubric_id\":1,\"date_ago\":7200,\"title\":\"Дерби\",\"description\":\"Городское дерби\",\"image\":\"/img/g302.png\","
			+ "\"url\":\"http://sport.example/g/302\",\"source\":\"Агентство\",\"sourceUrl\":\"http://photo.example\",\"photo_list\":["
			+ "{\"image_full\":\"/img/g302-1.png\",\"description\":\"Трибуны\"},{\"image_full\":\"/img/g302-2.png\",\"description\":\"Пенальти\"}]},"
			+ "{\"id\":303,\"rubric_id\":1,\"date_ago\":9000,\"title\":\"Матч звёзд\",\"image\":\"/img/g303.png\",\"photo_list\":["
			+ "{\"image_full\":\"/img/g303-1.png\",\"description\":\"Звёзды\"},{\"image_full\":\"/img/g303-2.png\",\"description\":\"Салют\"}]}],"
			+ "\"infographics\":[{\"id\":401,\"date_ago\":900,\"source\":\"Агентство\",\"sourceUrl\":\"http://sport.example\",\"title\":\"Бомбардиры\","
			+ "\"description\":\"Лучшие бомбардиры\",\"image\":\"/img/i401.png\",\"image_full\":\"/img/i401-full.png?w=300&h=400\",\"url\":\"http://sport.example/i/401\"},"
			+ "{\"id\":402,\"date_ago\":1800,\"source\":\"Агентство\",\"sourceUrl\":\"http://sport.example\",\"title\":\"Зарплаты\","
			+ "\"description\":\"Зарплаты тренеров\",\"image\":\"/img/i402.png\",\"image_full\":\"/img/i402-full.png?w=250&h=350\",\"url\":\"http://sport.example/i/402\"}],"
			+ "\"users\":[{\"login\":\"fan@pelraro.ru\",\"password\":\"goal\",\"name\":\"Болельщик\"}]}";

	@Override
	@After
	public void stopServer() {
		// Lets pending background tasks finish first, while the server they call is still up.
		waitForBackgroundTasks();
		super.stopServer();
	}

	@Test
	public void aGalleryOpenedFromTheListShowsItsPhotosInOrder() throws Exception {
		Main main = openMain();
		ListView list = sideBar(main, R.string.sideBar_photo, GalleriesListAdapter.class);
		// The side bar's photo row swaps the pages for the galleries list, whose rows carry the
		// gallery titles.
		assertTrue(AppDriver.texts(list).containsAll(List.of("Финал Кубка", "Дерби")));

		// Rows are found by item id, which for this list is the gallery id, so 301 opens that
		// gallery whatever row it sits in.
		Gallery gallery = openRow(list, 301);
		assertEquals(301, gallery.mId);
		// Photos must come in photo_list order, each with its own description as the caption.
		assertPhotos(gallery, new String[] {"/img/g301-1.png?w=200&h=100", "/img/g301-2.png?w=150&h=120", "/img/g301-3.png?w=120&h=160"},
				new String[] {"Вынос кубка", "Гол", "Награждение"});
	}

	@Test
	public void anInfographicOpenedFromItsListShowsIt() throws Exception {
		Main main = openMain();
		ListView list = sideBar(main, R.string.sideBar_infographics, InfographicsListAdapter.class);
		assertTrue(AppDriver.texts(list).containsAll(List.of("Бомбардиры", "Зарплаты")));

		// An infographic opens in the same Gallery activity as a single page: its image_full is
		// the one photo and its description is the caption.
		Gallery gallery = openRow(list, 402);
		assertEquals(402, gallery.mId);
		assertPhotos(gallery, new String[] {"/img/i402-full.png?w=250&h=350"}, new String[] {"Зарплаты тренеров"});
	}

	@Test
	public void theMainPageCarouselOpensTheGalleryItShows() throws Exception {
		Main main = openMain();
		ListView list = list(main, MainPageListAdapter.class);
		MainPageListAdapter adapter = (MainPageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int row = 0;
		// Walks the wrapped adapter's rows to the carousel row, view type 6; the loop has no
		// bound, so it relies on RECORDS having galleries.
		while (adapter.getViewType(row) != 6) {
			row++;
		}
		// Adapter positions exclude the list's header rows while list positions include them, so
		// the header count is added; idling the looper lets the list lay out that row and build
		// its carousel.
		list.setSelection(row + list.getHeaderViewsCount());
		ShadowLooper.idleMainLooper();
		InnerViewPager carousel = find(list, InnerViewPager.class, null);
		// With fewer galleries than live pages, two live pages show the same gallery.
		carousel.setCurrentItem(carousel.getCurrentItem() + 1, false);
		ShadowLooper.idleMainLooper();
		// The pager lays its live pages side by side and scrolls to the current one, so the child
		// whose left edge is nearest scrollX is the page on screen; with scrollX 720 and pages at
		// 0, 720 and 1440, the one at 720 wins.
		View shown = carousel.getChildAt(0);
		for (int i = 1; i < carousel.getChildCount(); i++) {
			View page = carousel.getChildAt(i);
			if (Math.abs(page.getLeft() - carousel.getScrollX()) < Math.abs(shown.getLeft() - carousel.getScrollX())) {
				shown = page;
			}
		}
		String title = ((TextView) shown.findViewById(R.id.newsbloc_title)).getText().toString();
		// The tap goes through the root view at the carousel's centre, so the pager's own touch
		// handling decides what the click opens.
		tap(carousel);

		Gallery gallery = nextGallery();
		// Titles map to gallery ids, so the gallery that opens must be the one whose title the
		// shown page held.
		assertEquals(Map.of("Финал Кубка", 301L, "Дерби", 302L, "Матч звёзд", 303L).get(title), Long.valueOf(gallery.mId));
	}

	/** A main page refreshed without galleries drops the carousel and keeps every news. */
	@Test
	public void aMainPageRefreshedWithoutGalleriesKeepsEveryNews() throws Exception {
		Main main = openMain();
		MainPageListAdapter adapter = (MainPageListAdapter) ((HeaderViewListAdapter) list(main, MainPageListAdapter.class).getAdapter()).getWrappedAdapter();
		// The row count and the item ids before the refresh, for comparison with the rows after
		// it.
		int rows = adapter.getCount();
		Set<Long> ids = IntStream.range(0, rows).mapToObj(adapter::getItemId).collect(Collectors.toSet());
		// The stub server now answers with no galleries, and NewsLoader fetches the main page data
		// again.
		server.put("galleries", "[]");
		new NewsLoader().execute();
		assertTrue(AppDriver.waitUntil(() -> IntStream.range(0, adapter.getCount()).noneMatch(i -> adapter.getViewType(i) == 6), 10000));
		// Only the carousel's row is gone.
		assertEquals(rows - 1, adapter.getCount());
		// Compared as sets, so rows may be reordered, but no news id may be lost.
		assertEquals(ids, IntStream.range(0, adapter.getCount()).mapToObj(adapter::getItemId).collect(Collectors.toSet()));
	}

	@Test
	public void anArticlesPhotosOpenInTheViewer() throws Exception {
		Main main = openMain();
		// Article opens news 11 by its _id extra; the wait lets the foto view become visible
		// before it is clicked.
		Activity article = AppDriver.start(new Intent(main, Article.class).putExtra("_id", 11L));
		View foto = article.findViewById(R.id.foto);
		assertTrue(AppDriver.waitUntil(foto::isShown, 10000));
		foto.performClick();

		Gallery gallery = nextGallery();
		// Article photos come from the news photo_list and have no captions, so null skips the
		// caption check.
		assertPhotos(gallery, new String[] {"/img/n11-a.png?w=90&h=60", "/img/n11-b.png?w=70&h=50"}, null);
	}

	@Test
	public void aSavedPhotoIsOnDisk() throws Exception {
		Main main = openMain();
		// Saved photos go to the public downloads folder, which is created first; registerStats
		// gives that path block counts in Robolectric's StatFs shadow, so a free-space query on it
		// returns nonzero numbers.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		ShadowStatFs.registerStats(downloads, 100000, 50000, 50000);
		Gallery gallery = openGallery(main, 301);
		// Page 1 is the second photo, 150 by 120, which the file name's -2 and the bitmap size
		// check both match.
		showPage(gallery, 1);

		menu(gallery, "Сохранить фото");

		// Named after the gallery and the photo's place in it; the extension is the URL's tail after its last dot.
		File saved = new File(downloads, "Финал Кубка-2.png?w=150&h=120");
		// The file may exist before it is fully written, so the wait is for a nonzero length and
		// the success toast together.
		assertTrue(AppDriver.waitUntil(() -> saved.length() > 0 && gallery.getString(R.string.save_photo_success)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Decoding the file and checking its size shows that the whole image was saved.
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(150, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());
	}

	@Test
	public void sharingInMessagesAsksToSignInThenSharesTheGallery() throws Exception {
		Main main = openMain();
		Gallery gallery = openGallery(main, 302);
		// The sharing button starts a system chooser, and the intent it wraps carries the
		// gallery's url as its text.
		gallery.findViewById(R.id.sharing_mm).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals("http://sport.example/g/302", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// The long-press menu's share entry needs a signed-in user, so a login activity comes
		// next.
		menu(gallery, gallery.getString(R.string.share_mm));
		Activity login = AppDriver.next(5000);
		((TextView) login.findViewById(R.id.login)).setText("fan@pelraro.ru");
		((TextView) login.findViewById(R.id.passwd)).setText("goal");
		// Signing in with the user from RECORDS lets the share go on, and the stub server records
		// it.
		login.findViewById(R.id.enter).performClick();

		assertTrue(AppDriver.waitUntil(() -> !server.list("shares").isEmpty(), 10000));
		// The first recorded share must name the signed-in login, the galleries kind and gallery
		// 302.
		Map<String, Object> share = server.list("shares").get(0);
		assertEquals("fan@pelraro.ru", share.get("login"));
		assertEquals("galleries", share.get("kind"));
		assertEquals(302L, ((Number) share.get("id")).longValue());
	}

	@Test
	public void theEndOfGalleryDialogOpensTheNextGalleryThenAllGalleries() throws Exception {
		Main main = openMain();
		Gallery gallery = openGallery(main, 301);
		// Gallery 301 has three photos on pages 0 to 2, so page 3 lies past the last one and shows
		// the end-of-gallery dialog.
		showPage(gallery, 3);
		Dialog dialog = gallery.m_galleryDialog;
		assertTrue(dialog.isShowing());
		// Each filling offers three of the other galleries at random: in a few, every one is offered.
		Set<Object> offered = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			gallery.m_gd.setGalleries();
			for (int text : new int[] {R.id.text1, R.id.text2, R.id.text3}) {
				offered.add(dialog.findViewById(text).getTag());
			}
		}
		assertEquals(Set.of(302L, 303L), offered);

		// Each dialog text holds a gallery id as its tag; clicking one finishes this gallery and
		// starts that one.
		TextView first = dialog.findViewById(R.id.text1);
		first.performClick();
		assertTrue(gallery.isFinishing());
		Gallery next = nextGallery();
		assertEquals(first.getTag(), next.mId);
		// The next gallery's caption shows it opened on its first photo: Трибуны for 302, Звёзды
		// for 303.
		assertEquals(first.getTag().equals(302L) ? "Трибуны" : "Звёзды", ((TextView) next.findViewById(R.id.text)).getText().toString());

		// Either next gallery has two photos, so page 2 is past the end and brings up its dialog.
		showPage(next, 2);
		next.m_galleryDialog.findViewById(R.id.show_all).performClick();
		// Show all starts Main from the application context; the start is only recorded, so the
		// test hands the intent to the running Main through onNewIntent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		main.onNewIntent(intent);
		// The galleries list, unlike the main page's carousel, shows the descriptions.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(main.findViewById(R.id.pager)).containsAll(List.of("Кубок разыгран", "Городское дерби")), 10000));
	}

	@Test
	public void theProxiesOpenAGalleryAndAnInfographicById() throws Exception {
		Main main = openMain();
		// Each proxy takes a record id in ID_EXTRA and leads to a Gallery showing that gallery or
		// infographic.
		AppDriver.start(new Intent(main, GalleryProxy.class).putExtra(Proxy.ID_EXTRA, 302L));
		assertPhotos(nextGallery(), new String[] {"/img/g302-1.png", "/img/g302-2.png"}, new String[] {"Трибуны", "Пенальти"});

		AppDriver.start(new Intent(main, InfographicProxy.class).putExtra(Proxy.ID_EXTRA, 401L));
		assertPhotos(nextGallery(), new String[] {"/img/i401-full.png?w=300&h=400"}, new String[] {"Лучшие бомбардиры"});
	}

	// ---- helpers ---------------------------------------------------------------------------

	private Main openMain() throws Exception {
		// Starts the stub server with RECORDS, launches the app and waits up to 30 seconds for the
		// next activity, which the cast requires to be Main.
		startServer(RECORDS);
		AppDriver.launch();
		Main main = (Main) AppDriver.next(30000);
		assertNotNull(main);
		return main;
	}

	/** Taps a side bar row and waits for its page's list, shown by that adapter, to fill. */
	private static ListView sideBar(Main main, int item, Class<?> adapter) {
		ListView sideBar = main.findViewById(R.id.sideBarList);
		// Row ids are the string resources of the row labels, so rows are matched by comparing
		// their ids with item, and each matching row is clicked.
		for (int i = 0; i < sideBar.getCount(); i++) {
			if (sideBar.getItemIdAtPosition(i) == item) {
				sideBar.performItemClick(null, i, item);
			}
		}
		return list(main, adapter);
	}

	/**
	 * Waits for the page list shown by that adapter to fill (past the header and footer rows). It is
	 * looked up again while waiting: the pages of a new mode replace the old ones.
	 */
	private static ListView list(Main main, Class<?> adapter) {
		// A one-slot array lets the waiting lambda hand back the list it last found.
		ListView[] list = new ListView[1];
		assertTrue(AppDriver.waitUntil(() -> (list[0] = find(main.findViewById(R.id.pager), ListView.class, adapter)) != null
				&& list[0].getAdapter().getCount() > 2, 10000));
		return list[0];
	}

	/** Taps the list row that shows the record with this id. */
	private static Gallery openRow(ListView list, long id) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				// getChildAt takes an index among the visible children, so the position is shifted
				// by the first visible one; a row off screen gives a null view.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, id);
				return nextGallery();
			}
		}
		// Reached only when no row carries the id.
		throw new AssertionError("no row for " + id);
	}

	private static Gallery openGallery(Main main, long id) {
		// Gallery.run starts the viewer for a gallery id without going through a list.
		Gallery.run(main, id);
		return nextGallery();
	}

	/** The next started gallery, once its first photo is shown. */
	private static Gallery nextGallery() {
		// The gallery is ready once getFotos is set and the current page's image has a drawable,
		// that is, once the first photo has loaded.
		Gallery gallery = (Gallery) AppDriver.next(10000);
		assertNotNull(gallery);
		assertTrue(AppDriver.waitUntil(() -> gallery.getFotos() != null && image(gallery) != null
				&& image(gallery).getDrawable() != null, 10000));
		return gallery;
	}

	private static GalleryImageItem image(Gallery gallery) {
		ViewPager pager = gallery.getViewPager();
		// Null until the pager has an adapter; after that, the image of the current page.
		return pager.getAdapter() == null ? null : (GalleryImageItem) ((GalleryAdapter) pager.getAdapter()).getImage(pager.getCurrentItem());
	}

	private static void showPage(Gallery gallery, int page) {
		// Jumps without smooth scrolling; the wait's result is not asserted, so the caller goes on
		// after 10 seconds even if no image loads.
		gallery.getViewPager().setCurrentItem(page, false);
		AppDriver.waitUntil(() -> image(gallery) != null && image(gallery).getDrawable() != null, 10000);
	}

	/** Pages through the gallery: each page shows its photo, loaded from the server, and its caption. */
	private void assertPhotos(Gallery gallery, String[] photos, String[] captions) {
		// The photo count must match before any page is checked.
		assertEquals(photos.length, gallery.getFotos().size());
		for (int i = 0; i < photos.length; i++) {
			showPage(gallery, i);
			GalleryImageItem image = image(gallery);
			// The loaded URL is the server base followed by the path from the data.
			assertEquals(server.httpBase() + photos[i], image.getWebImageUrl());
			Bitmap bitmap = image.getBitmap();
			// Sizes are read from the path's query: for /img/g301-1.png?w=200&h=100, query is 15,
			// the text after ?w= is 200&h=100, and splitting on &h= gives width 200 and height
			// 100. A path without ?w= gives -1 and skips the size check.
			int query = photos[i].indexOf("?w=");
			if (query > 0) {
				String[] size = photos[i].substring(query + 3).split("&h=");
				assertEquals(Integer.parseInt(size[0]), bitmap.getWidth());
				assertEquals(Integer.parseInt(size[1]), bitmap.getHeight());
			}
			if (captions != null) {
				assertEquals(captions[i], ((TextView) gallery.findViewById(R.id.text)).getText().toString());
			}
		}
	}

	/** Long-presses the shown photo and picks an entry of its menu. */
	private static void menu(Gallery gallery, String entry) {
		GalleryImageItem image = image(gallery);
		// Both events share one down time; the up comes 1000 ms after the down, and the looper
		// idles a second between them so the long-press timeout fires while the finger is down.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
		// The entry chooser is a dialog fragment added under the tag Chhoser, and its list holds
		// the entry labels as strings.
		DialogFragment chooser = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("Chhoser");
		ListView list = chooser.getDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getItemAtPosition(i))) {
				// Idling after the click runs whatever the entry posts to the main thread.
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached when no entry's text equals the one asked for.
		throw new AssertionError("no menu entry " + entry);
	}

	private static void tap(View view) {
		int[] at = new int[2];
		// Window coordinates of the view's centre are used because the events go to the root view,
		// which routes them down by position like a real touch.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up 50 ms after the down makes a short tap, not a long press; idling a second lets
		// delayed click handling run.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The first view of that type under view; for a list, one whose adapter (inside its header wrapper) is of that class. */
	private static <T> T find(View view, Class<T> type, Class<?> adapter) {
		// A view matches by type alone when no adapter is given; with one, it must be a ListView
		// whose adapter is a header wrapper around an instance of that class.
		if (type.isInstance(view) && (adapter == null || ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
				&& adapter.isInstance(((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter()))) {
			return type.cast(view);
		}
		// Otherwise the children are searched depth first in child order, and null means none
		// matched.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Shows one news article chosen by the "_id" extra and lets the user share it, bookmark it, open
 * its photos and read comments. onCreate binds the views and starts ArticleLoader, which reads the
 * favorite flag and a cached copy from the database, or fetches the article over the network and
 * stores it. Both background tasks report back only through the BufferedHandler as messages, and
 * onBufferedHandle fills the screen or shows an error dialog. The handler's listener is removed in
 * onPause and set again in onResume. The share menu, the login round-trip and the comments tab all
 * depend on mArticleBean, which is set only once loading has succeeded.
 */
package ru.vellavio.mailsport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.fragments.CommentFragment;
import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.fragments.RelatedNews;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.Utils;
import ru.vellavio.mailsport.widgets.FragmentsTabHost;
import ru.vellavio.mailsport.widgets.LockableScrollView;
import ru.vellavio.mailsport.widgets.TopMenu;
import ru.vellavio.mailsport.widgets.URLDialogSpan;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.PairLongString;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class Article extends BaseFragmentActivity implements FragmentsTabHost.OnFragmentsTabChangedListener, View.OnClickListener, BufferedHandler.OnBufferedHandlerListener {

    /**
     * Tab tags. They are used both when the tabs are registered and when the CommentFragment is
     * looked up from the tab manager, and onTabChanged compares against COMMENTS_SPEC, so all
     * three places must keep the same string.
     */
    private static final String COMMENTS_SPEC = "comments", NEWS_SPEC = "news";

    /**
     * Источники сообщений для обработчика
     */
    private static final int FROM_ARTICLE_LOADER = 0;
    private static final int FROM_SHARING = 1;

	//Messages
	private static final int SUCCESS = 1;
	private static final int NEED_AUTH = 0;
	private static final int SHARE_FAIL = 2;
    private static final int LOAD_NEWS_FAIL = 3;
    private static final int NO_NETWORK = 4;

    /**
     * arg2 for NEED_AUTH. In showAlertDialog, FIRST_TIME (1) opens LoginPage at once, while
     * SECOND_TIME (0) first shows a confirmation dialog.
     */
    private static final int FIRST_TIME = 1;
    private static final int SECOND_TIME = 0;

    /**
     * Created in getViews, so it exists only when the "_id" extra was valid.
     */
    private BufferedHandler handler;
    /**
     * ID загружаемой статьи
     */
	private long mId;
    /**
     * Находится ли статья в избранном
     */
    private boolean isFavorite;
    /**
     * Если уходим со страницы
     */
    private boolean isPaused;


    /**
     * Работа с интерфейсом
     */
    private TopMenu mTopMenu;
    private TextView mTitle;
    private TextView mText;
    private LockableScrollView mScroll;
    private ProgressLoadingDialog mLoadingDialog;
    private TextView mTopText;
    private BgImgContainer mFoto;
    private TextView mPreview;
    private RelativeLayout mGalleryLayout;
    private TextView mFotoCount;
    private TextView mGalleryCount;
    private TextView mInfographics;
    private LinearLayout mTags;
    private ArticleBean mArticleBean;
    private FragmentsTabHost mTabHost;
    private Button mCommentsTab;
    private FrameLayout mTabHostPlace;
    private TextView commentsCount;
    private View commentsCountLayout;

    /**
     * Возвращает ли в статью из окна авторизации на сайте?
     */
    private boolean needAuth;
    /**
     * Нажать ли на счётчик новых комментариев при возвращении
     */
    public static boolean updateOnResume;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		if (!isExtrasGood()) {
            finish();
        }
		else {
			getViews();
            load();
		}
	}

    /**
     *
     * @return - хорошо ли передали данные?
     */
    private boolean isExtrasGood() {
        // -1 is the "not passed" value, so an article whose real id is -1 cannot be opened.
        mId = getIntent().getLongExtra("_id", -1);
        return mId != -1;
    }

    private void getViews() {
        // A single progress dialog shared by ArticleLoader and ShareToMoiMir. Each task sets its
        // own cancel listener on it before showing.
        mLoadingDialog = ProgressLoadingDialog.newInstance();
		mLoadingDialog.setCancelable(true);
		handler = new BufferedHandler();

        mInfographics = (TextView) findViewById(R.id.infographics);
		mGalleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
		mGalleryCount = (TextView) findViewById(R.id.gallery_count);
		
        mFotoCount = (TextView) findViewById(R.id.foto_count);
		mFoto = (BgImgContainer) findViewById(R.id.foto);
        mTitle = (TextView) findViewById(R.id.title);
        mPreview = (TextView) findViewById(R.id.preview);
		mText = (TextView) findViewById(R.id.full_text);
		mScroll = (LockableScrollView) findViewById(R.id.scroll);
        mTopMenu = (TopMenu) findViewById(R.id.topmenu);
		mTags = (LinearLayout) findViewById(R.id.tags_layout);
		mTopText = (TextView) findViewById(R.id.top);
		mTabHostPlace = (FrameLayout) findViewById(R.id.tabhostPlace);
        setTextSizes();
    }

    /**
     * Установка размеров текста в зависимости от установленной настройки в настройках приложения
     */
    private void setTextSizes() {
        // Preference index 0, 1 or 2 picks a scale factor, and any other value keeps 1.0. For
        // example, index 2 gives a title of 18 × 1.2 = 21.6, cast to 21 dip, and index 0 gives
        // body text of 16 × 0.8 = 12.8, cast to 12 dip.
        int fontSize = PrefManager.getInstance().getFontSize();
        double k = 1.0;
        switch (fontSize) {
            case 0:
                k = 0.8;
                break;
            case 1:
                k = 1.0;
                break;
            case 2:
                k = 1.2;
                break;
        }
        mTopText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (14 * k));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (18 * k));
        mPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (18 * k));
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * k));
    }
	
	private void load () {
		new ArticleLoader().execute();
	}

    /**
     * Из BufferedHandler
     * Вызывается ПОСЛЕ обработки ошибок.
     */
    private void initViews(ArticleBean article) {
		// Runs on the UI thread from onBufferedHandle. mArticleBean must be set first because
		// every init* helper reads it, and initTabHost must run before setCommentsName, which
		// writes to mCommentsTab, created there.
		mArticleBean = article;

        mTopMenu.setOnRightClickListener(this);
        mTopMenu.setOnCenterClickListener(this);

		initTopText();
		mTitle.setText(mArticleBean.getTitle());
		

		/* Отображение изображений в статье */
        NewsBlocImgLoader.displayImageIfNeed(mArticleBean.getImage(), mFoto, 3);
        // The photo counter and the click handler are added only when the article has photos.
        // Otherwise the views keep the visibility set by the layout.
        initPhoto();

		// The body comes as HTML markup and is shown as styled text. The preview is set as plain
		// text.
		mText.setText(Html.fromHtml(mArticleBean.getText()));
		mPreview.setText(mArticleBean.getTextPreview());

		initHorizontalScroll(mTags, mArticleBean.getTags());
		initGallery();
		initInfograph();
		initTabHost(mArticleBean);

		setCommentsName(mArticleBean.getCountComments());
		
		// Reaching the bottom of the page is forwarded to the comments fragment. It may be null if
		// the comments tab has not been created yet.
		mScroll.setOnBottomReachListener(new LockableScrollView.OnBottomReachListener() {
			
			@Override
			public void onBottomReach() {
				CommentFragment fragment = (CommentFragment) mTabHost.getFragmentsTabManager().getFragment(COMMENTS_SPEC);
				if (fragment != null) {
					fragment.onFullShow();
				}
			}
		});
	}

    private void initTopText() {

        // The top line is "date, two spaces, rubric, two spaces, source", and span offsets are
        // computed from these lengths. For example, with a date of length 10 and a rubric of
        // length 6, the orange span covers 0–18 and the source starts at 10 + 6 + 2 × 2 = 20.
        String date = Converters.getInstanceConverters().toRequiredDate(mArticleBean.getDate());
        String rubric = mArticleBean.getRubricName();
        String source = mArticleBean.getSource();
        String sourceUrl = mArticleBean.getSourceUrl();
        String gap = "  ";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(date);
        builder.append(gap);
        builder.append(rubric);
        builder.append(gap);
        builder.append(source);

        // The orange color ends after the rubric, so the second gap stays uncolored.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orangeText)), 0,
                date.length() + gap.length() + rubric.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The source part gets a URLDialogSpan and a gray color over the same range. With a source
        // of length 8 in the example above, that range is 20–28.
        builder.setSpan(new URLDialogSpan(sourceUrl, this), date.length() + rubric.length() + gap.length() * 2,
                date.length() + rubric.length() + source.length() + gap.length() * 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grayText)), date.length() + rubric.length() + gap.length() * 2,
                date.length() + rubric.length() + source.length() + gap.length() * 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the URLDialogSpan.
        mTopText.setMovementMethod(LinkMovementMethod.getInstance());
        mTopText.setText(builder);
    }

    /**
     * Инициализация изображений в статье
     */
    private void initPhoto() {
        // Shows the number of article photos on the main image and makes the image open the photo
        // list through onClick.
        int photosCount = mArticleBean.getArrayPhotoNews().size();
        if (photosCount > 0) {
            mFotoCount.setVisibility(View.VISIBLE);
            mFotoCount.setText(String.valueOf(photosCount));

            mFoto.setVisibility(View.VISIBLE);
            mFoto.setOnClickListener(this);
        }
    }

    /**
     * Инициализация числа изображений в галерее
     */
    private void initGallery() {
        // The gallery block is shown and made clickable only for a positive photo count, so a
        // count of 0 leaves it as the layout has it.
        int galleryPhotoCount = mArticleBean.getCountPhotoInGallery();
        if (galleryPhotoCount > 0) {
            mGalleryLayout.setVisibility(View.VISIBLE);
            mGalleryCount.setText(String.valueOf(galleryPhotoCount));
            mGalleryLayout.setOnClickListener(this);
        }
    }

    private void initInfograph() {
        // An infographics id of 0 or below means no infographics, and the link and its view_inf
        // divider stay as the layout has them.
        if (mArticleBean.getIdInfographics() > 0) {
            mInfographics.setVisibility(View.VISIBLE);
            mInfographics.setOnClickListener(this);
            findViewById(R.id.view_inf).setVisibility(View.VISIBLE);
        }
    }

	private void initTabHost(ArticleBean newsInTheme) {
		// The tab host is inflated fresh, and the placeholder is cleared first, so calling this
		// again replaces the old host instead of stacking a second one.
		mTabHost = (FragmentsTabHost) LayoutInflater.from(this).inflate(R.layout.article_tabhost, null);
		commentsCountLayout = mTabHost.findViewById(R.id.article_tab_stroke);
        commentsCountLayout.setOnClickListener(this);
        commentsCount = (TextView) mTabHost.findViewById(R.id.stroke_number);
        mTabHost.setOnFragmentsTabChangedListener(this);

		mTabHostPlace.removeAllViews();
		mTabHostPlace.addView(mTabHost);

		FragmentsTabHost.TabManager mTabManager = mTabHost.getFragmentsTabManager();
		/**
		 * В теме
		 */
		Bundle inThemeParams = new Bundle();
		// The whole bean is handed to RelatedNews as a Serializable argument.
		inThemeParams.putSerializable("newsintheme", newsInTheme);
		mTabManager.addTab(mTabHost.newTabSpec(NEWS_SPEC).setIndicator(mTabHost.createTab(getString(R.string.article_tab_news))), RelatedNews.class, inThemeParams);

		/**
		 * Комментарии
		 */
		Bundle commentsParams = new Bundle();
		commentsParams.putLong("_id", newsInTheme.getId());
		// CommentFragment gets the article id and an initially empty saved-state bundle.
		commentsParams.putBundle("savedState", new Bundle());

		int commentsCount = newsInTheme.getCountComments();
		mCommentsTab = mTabHost.createTab(getCommentsName(commentsCount));
		mTabManager.addTab(mTabHost.newTabSpec(COMMENTS_SPEC).setIndicator(mCommentsTab), CommentFragment.class, commentsParams);

		// Articles that do not allow comments keep the tab but with its button disabled.
		if (!mArticleBean.isComments()) {
			mCommentsTab.setEnabled(false);
		}
	}
	
	/** 
	 * Возвращает подпись вкладки комментариев
	 * @param countComments - кол-во комментариев
	 * @return - подпись без числа, если комментариев нет, иначе с их количеством
	 */
	public String getCommentsName(int countComments) {

		// For example, a count of 0 or less gives the plain label, and a count of 5 gives the
		// formatted label with 5 filled in.
		String result = "";
		if (countComments < 1) {
			result = getString(R.string.article_tab_comments);
		} else {
			result = getString(R.string.article_tab_comments_count, countComments);
		}
		return result;
	}
	
	public void setCommentsName(int countComments) {
		mCommentsTab.setText(getCommentsName(countComments));
		// Also writes the count into the bean, and onPause saves that count to the database.
		mArticleBean.setCountComments(countComments);
	}
	
	
	/**
	 * Sum of the top menu and tab bar heights. Before layout both heights are 0.
	 */
	public int getRubbishSpace() { return mTopMenu.getHeight()+ mTabHost.getTabWidget().getHeight(); }

	/**
	 * Создает Горизонтальный скролл
	 * @param root Куда прицеплять
	 * @param tags Теги для кнопок
	 */
	private void initHorizontalScroll(LinearLayout root, ArrayList<PairLongString> tags) {
		// The separator lines and the tag row are shown, and one button is added per tag, only in
		// this branch.
		if (!Utils.isEmptyOrNull(tags)) {
			findViewById(R.id.line_above_tags).setVisibility(View.VISIBLE);
			findViewById(R.id.tags_scroll).setVisibility(View.VISIBLE);
			findViewById(R.id.line_below_tags).setVisibility(View.VISIBLE);

			for (int i = 0 ; i < tags.size(); ++i) {
				root.addView(createTag(tags.get(i)));
			}
		}
	}

	private Button createTag(PairLongString tag) {
		Button button = new Button(this);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 15 dp of right margin separates the tags, and the padding is 5 dp on the left and 15 dp
		// on the right.
		buttonLp.setMargins(0, 0, Converters.getInstanceConverters().dp2px(this, 15), 0);
		button.setLayoutParams(buttonLp);
		button.setGravity(Gravity.CENTER);

		button.setBackgroundResource(R.drawable.bg_tag);
		button.setPadding(Converters.getInstanceConverters().dp2px(this, 5), 0, Converters.getInstanceConverters().dp2px(this, 15), 0);
		button.setTextColor(Color.WHITE);
		button.setTypeface(null, Typeface.BOLD);
		button.setText(tag.getName());
		// The tag pair is kept on the button so the click listener reads the id and name back from
		// the view.
		button.setTag(tag);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PairLongString tag = (PairLongString) v.getTag();
				if (tag != null) {
                    Intent intent = new Intent(getApplicationContext(), NewsTagPage.class);
                    intent.putExtra("tagId", tag.getId());
                    intent.putExtra("tagName", tag.getName());
					startActivity(intent);
				}
			}
		});
		return button;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if (COMMENTS_SPEC.equals(tabId)) {
			moveDown();
			setLimit();
		} else { 
			removeLimit();
			enableScroll();
		}
	}
	
	public void setLimit() {
		mScroll.setLimit();
	}

    private void removeLimit() {
		mScroll.removeLimit();
	}
	
	public void enableScroll() {
		mScroll.setScrollable(true);
	}

	public void disableScroll() {
		mScroll.setScrollable(false);
	}
	
	public void moveUp() {
		moveTO(true);
	}
	public void moveDown() {
		moveTO(false);
	}
	
	public boolean isScrollable() {
		return mScroll.isScrollable();
	}

    /**
     * The scroll is posted with a 300 ms delay, but setLimit runs at once, so the limit is applied
     * before the page moves.
     */
    public void restoreCommentsPosition() {
        moveTO(false, true);
        setLimit();
    }

    /**
     * Метод изначального перемещения скролла
     */
	private void moveTO(final boolean up) {
        moveTO(up, false);
    }

    /**
     * Скроллим всю статью вверх или вниз
     * @param up - вверх или вниз перемещаем
     * @param fromCommentsFragment - вызван ли метод из фрагмента комментариев (тогда с задержкой)
     */
    private void moveTO(final boolean up, boolean fromCommentsFragment) {
		// Posting defers the scroll until after the current UI work. The delay is 300 ms when
		// called from the comments fragment and 0 otherwise. The scrollBy(0, -1) nudge runs before
		// fullScroll.
		if (mScroll!=null) {
			mScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScroll.scrollBy(0, -1);
					mScroll.fullScroll(up ? View.FOCUS_UP : View.FOCUS_DOWN);
				}
			}, fromCommentsFragment ? 300 : 0);
		}
	}
	
	/**
	 * Показ/скрытие вьюхи с числом новых комментариев
	 * @param count 0 - пропадаем, иначе - появляемся
	 */
	public void showCommentsCountLayout(int count) {
		// A count of 0 hides the counter with INVISIBLE, which keeps its space, and turns the
		// fading edge back on. Any other count shows "+N", for example 3 gives "+3", and turns the
		// fading edge off.
		if (count == 0) {
			mScroll.setVerticalFadingEdgeEnabled(true);
			commentsCountLayout.setVisibility(View.INVISIBLE);
		}
		else {
			mScroll.setVerticalFadingEdgeEnabled(false);
			commentsCount.setText("+".concat(String.valueOf(count)));
			commentsCountLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void proceedFavorite() {
		// isFavorite has already been flipped by the caller, so true means "add" and false means
		// "remove". Database work runs on a plain background thread, and failures are only logged.
		if (isFavorite) {
			// The favorite record is built on the UI thread from the loaded bean, with the time
			// the item was stored taken from the current clock.
			final FavBlocSport favSample = new FavBlocSport();
			favSample.setItemId(mArticleBean.getId());
			favSample.setItemType(FavBlocSport.Type.NEWS);
			favSample.setPubDate(mArticleBean.getDate());
			favSample.setRubricName(mArticleBean.getRubricName());
			favSample.setSource(mArticleBean.getSource());
			favSample.setStoreDate(System.currentTimeMillis());
			favSample.setTitle(mArticleBean.getTitle());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DatabaseManager.getInstanceDatabaseManager().addFavBloc(favSample);
					} catch (Exception e) {
						Log.e("FAV", e.getMessage(), e);
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DatabaseManager.getInstanceDatabaseManager().deleteFavBloc(mArticleBean.getId(), FavBlocSport.Type.NEWS);
					} catch (Exception e) {
						Log.e("FAV", e.getMessage(), e);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPaused blocks the menu key in onKeyDown. With the listener removed, messages from
		// background tasks are not handled until onResume sets it again.
		isPaused = true;
		handler.pause();
        handler.setOnBufferedHandlerListener(null);

        // Saves the current comment count of the bean on a background thread and ignores any
        // failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseManager.getInstanceDatabaseManager().updateCountCommentsInArticle(mArticleBean);
                } catch (Exception _e) {

                }
            }
        }).start();

        // Frees the article image, and onResume displays it again from mArticleBean.
        mFoto.recycle();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
		// needAuth is set just before LoginPage is started. When the user comes back logged in,
		// sharing is retried with firstAttempt false, so a second 499 response shows the dialog
		// instead of reopening login.
		if (needAuth) {
            needAuth = false;
            if (PrefManager.getInstance().isUserLogin()) {
                new ShareToMoiMir(false).execute();
            }
		}
		
		// A static flag set outside this class. Performing the click routes through onClick to
		// CommentFragment.onCommentsCountLayoutTap.
		if (updateOnResume) {
			updateOnResume = false;
			commentsCountLayout.performClick();
		}

        if (mArticleBean != null) {
            NewsBlocImgLoader.displayImageIfNeed(mArticleBean.getImage(), mFoto, 3);
        }
	}
	
	private void showShareMenu() {
		String[] sharingDialog;
		// The two arrays differ by the favorite entry, chosen by the current isFavorite. In both,
		// index 0 is the external-link entry.
		String[] elements = Strings.ARTICLE_SHARE_FROM_FAVORITES;

		if (!isFavorite) {
			elements = Strings.ARTICLE_SHARE_IN_FAVORITES;
		}
		// Nothing is shown until the article has loaded.
		if (mArticleBean != null) {
			String src = mArticleBean.getExtURL();
			// Without an external URL the first entry is dropped from the list.
			if (src != null && src.length() != 0) {
				sharingDialog = elements;
			} else {
				sharingDialog = new String[elements.length - 1];
				System.arraycopy(elements, 1, sharingDialog, 0, elements.length - 1);
			}
			final ChooserDialog dialog = ChooserDialog.newInstance("Поделиться материалом", sharingDialog);
			dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {

				@Override
				public void onDialogResult(int which) {
					String src = mArticleBean.getExtURL();
					// When the first entry was dropped, the index is shifted back so the cases
					// keep their meaning. For example, tapping the first visible item (0) becomes
					// 1, the favorite toggle.
					if (src == null || src.length() == 0) {
						which++;
					}
					switch (which) {
					case 0:
						// The array is read as title at 0, confirm button at 1 and cancel button
						// at 2. Confirming opens the external URL in a viewer.
						String[] alertText = getResources().getStringArray(R.array.alert_ExtLink);
						AlertDialog.Builder builder = new AlertDialog.Builder(Article.this);
						builder.setTitle(alertText[0]);
						builder.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mArticleBean.getExtURL()));
								startActivity(i);
							}
						});
						builder.setNegativeButton(alertText[2], new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						break;

					case 1:
						isFavorite = !isFavorite;
						proceedFavorite();
						break;

					case 2:
						// A user who is not logged in gets NEED_AUTH with FIRST_TIME, which opens
						// LoginPage at once, and onResume retries the share after login.
						if (!PrefManager.getInstance().isUserLogin()) {
							handler.sendMessage(handler.obtainMessage(FROM_SHARING, NEED_AUTH, FIRST_TIME));
						} else {
							new ShareToMoiMir(true).execute();
						}
						break;

					case 3:
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/html");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mArticleBean.getTitle());
						// The mail body is built as HTML from the title, preview and external URL
						// plus a store link made from the package name, then converted into styled
						// text.
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<h4>Спорт@Mail.Ru: " + mArticleBean.getTitle() + "</h4><br>"
								+ mArticleBean.getTextPreview()
								+ "<p><a href=" + mArticleBean.getExtURL() + ">Читать полностью...</a></p><p>Отправлено из приложения <a href=https://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName() + ">Спорт@Mail.Ru</a> для Android</p>"));
						startActivity(Intent.createChooser(emailIntent, "Отправить по e-mail"));
						break;
					}

				}
			});

			dialog.show(this.getSupportFragmentManager(), "ChooserDialog");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmenu_rightBtn:
			showShareMenu();
			break;
            case R.id.topmenu_centerText:
            case R.id.topmenu_centerLogo:
                // CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and closes the
                // activities above it. The static flag is set before the intent is sent.
                Main.returnToMainPage = true;
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
		case R.id.foto:
            Gallery.run(Article.this, 0, -1, mArticleBean.getArrayPhotoNews());
			break;
		case R.id.gallery_layout:
            Gallery.run(Article.this, mArticleBean.getIdGallery());
			break;
        case R.id.infographics:
            Gallery.run(Article.this, 3, mArticleBean.getIdInfographics(), null);
            break;
        case R.id.article_tab_stroke:
			// The fragment may not exist yet, and then the tap is ignored.
			CommentFragment fragment = (CommentFragment) mTabHost.getFragmentsTabManager().getFragment(COMMENTS_SPEC);
			if (fragment != null) {
				fragment.onCommentsCountLayoutTap();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBufferedHandle(Message msg) {
		// For loader messages, arg1 1 means success, with the bean in obj. Failure stops the
		// spinner and shows a non-cancelable dialog whose button closes the activity.
		if (msg.what == FROM_ARTICLE_LOADER) {
			if (msg.arg1 == 1) {
				initViews((ArticleBean) msg.obj);
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.stopSpinner();
				showAlertDialog(LOAD_NEWS_FAIL, 0);
			}
		} else if (msg.what == FROM_SHARING) {
			// The progress dialog is closed before the result is shown, and any exception while
			// closing it is ignored.
			if (mLoadingDialog != null) {
				try {
					mLoadingDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// Если всё хорошо, показываем соответствующее уведомление
			switch (msg.arg1) {
			case SUCCESS:
				Toast.makeText(this, R.string.toast_NewsShareSuccess, Toast.LENGTH_SHORT).show();
				break;
			// В остальных случаях показываем соответствующий диалог
			default:
				showAlertDialog(msg.arg1, msg.arg2);
			}
		}
	}

	public void showAlertDialog(int what, int arg) {
		// what is one of the code constants. For NEED_AUTH, arg 0 asks first and arg 1 goes
		// straight to LoginPage. Other codes, and SUCCESS, show nothing here.
		switch (what) {
		case NEED_AUTH:
			if (arg == 0) {
				try {
					// The string arrays hold the message at 0 and the button captions after it.
					// Any exception while building or showing a dialog is swallowed.
					String[] alertText = getResources().getStringArray(R.array.alert_NeedAuth);
					FragmentAlertDialog loginNeed = FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(new AlertDialog.Builder(this)
							.setMessage(alertText[0])
							.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// needAuth is set before LoginPage starts so that onResume
									// retries sharing.
									needAuth = true;
									Intent intent = new Intent(getApplicationContext(), LoginPage.class);
									startActivity(intent);
								}
							}).setNegativeButton(alertText[2], new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									needAuth = false;
								}
							}));
					loginNeed.show(getSupportFragmentManager(), "dialog");
				} catch (Exception e) {
				}
			} else if (arg == 1) {
				needAuth = true;
				Intent intent = new Intent(getApplicationContext(), LoginPage.class);
				startActivity(intent);
			}
			break;
		case SHARE_FAIL:
			try {
				String[] alertText = getResources().getStringArray(R.array.alert_Fail);
				FragmentAlertDialog loginNeed = FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(new AlertDialog.Builder(this).setMessage(alertText[0])
						.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								needAuth = false;
							}
						}));

				loginNeed.show(getSupportFragmentManager(), "dialog");
			} catch (Exception e) {
			}

			break;
		case LOAD_NEWS_FAIL:
			try {
				String[] alertText = getResources().getStringArray(R.array.alert_ArticleLoadFailed);
				// Not cancelable, so the only way out is the button, which closes the activity.
				FragmentAlertDialog loginNeed = FragmentAlertDialog.newInstance().setFADCancelable(false).setBuilder(new AlertDialog.Builder(this)
						.setMessage(alertText[0])
						.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}));

				loginNeed.show(getSupportFragmentManager(), "dialog");
			} catch (Exception e) {
			}
			break;
		case NO_NETWORK:
			try {
				String[] alertText = getResources().getStringArray(R.array.alert_NewsShareNoNetwork);
				FragmentAlertDialog loginNeed = FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(new AlertDialog.Builder(this)
						.setMessage(alertText[0])
						.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								needAuth = false;
							}
						}));
				loginNeed.show(getSupportFragmentManager(), "dialog");
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The menu key opens the share menu only while the activity is not paused, and the event
		// is always passed on to super.
		if (!isPaused) {
			if (keycode == KeyEvent.KEYCODE_MENU) {
				showShareMenu();
			}
		}
		return super.onKeyDown(keycode, event);
	}
	
	public static void run(Context c, long _id) {
		// FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an
		// Activity.
		c.startActivity(new Intent(c, Article.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("_id", _id));
	}

    /**
     * Поделиться статьёй
     */
	private class ShareToMoiMir extends SafeAsyncTask<Void, Void, Message> {

        /**
         * Первая ли попытка: при первой без авторизации сразу открывается вход, иначе показывается диалог
         */
		boolean firstAttempt;

		@SuppressWarnings("hiding")
		public ShareToMoiMir(boolean firstAttempt) {
            // Set to true for a share from the menu and to false for the retry after returning
            // from LoginPage.
            this.firstAttempt = firstAttempt;
        }

		@Override
        protected void onPreExecute() {
			// Cancelling the shared dialog cancels this task, but unlike ArticleLoader it does not
			// close the activity.
			mLoadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
			mLoadingDialog.setOnCancelListener(new DialogOnCancelListener() {

				@Override
				public void onCancelDialog() {
					cancel(true);
				}
			});
		}

        @Override
        protected Message doInBackground(Void... params) {
            String s;
            try {
                // A response with a "result" key means success, and error code 499 means
                // NEED_AUTH. A connection Error means NO_NETWORK. Every other outcome, such as
                // another code, a missing "error" object or bad JSON, ends in SHARE_FAIL below.
                s = HttpUtils.getContent(URLManager.getInstance().SHARE + "?news_id=" + mArticleBean.getId(), this, true);
                JSONObject result = new JSONObject(s);
                if (result.has("result")) {
                    return handler.obtainMessage(FROM_SHARING, SUCCESS, 0);
                } else {
                    JSONObject error = result.getJSONObject("error");
                    if (error.getInt("code") == 499) {
                        return handler.obtainMessage(FROM_SHARING, NEED_AUTH, firstAttempt ? FIRST_TIME : SECOND_TIME);
                    }
                }

            } catch (Error error) {
                if (error.getType() == Error.Type.HTTP_CONNECT) {
                    return handler.obtainMessage(FROM_SHARING, NO_NETWORK, 0);
                }
            } catch (Exception _e) {
            }
            return handler.obtainMessage(FROM_SHARING, SHARE_FAIL, 0);
        }

        @Override
        protected void safeOnPostExecute(Message result) {
            if (!isCancelled()) {
                // The message is built in the background but sent only from here, and not at all
                // if the task was cancelled.
                handler.sendMessage(result);
            }
        }
	}

	/**
	 * Reads the favorite flag and the article from the database, fetches and stores the article
	 * when no usable cached copy exists, and hands the bean to the handler.
	 */
	private class ArticleLoader extends SafeAsyncTask<Void, Void, Boolean> {

		private ArticleBean mResult;
		
		@Override
		protected void onPreExecute() {
			mLoadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
			// Cancelling the progress dialog while loading cancels the task and closes the
			// activity, since the page cannot work without an article.
			mLoadingDialog.setOnCancelListener(new DialogOnCancelListener() {

				@Override
				public void onCancelDialog() {
					cancel(true);
					Article.this.finish();
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Set from the background thread, and any database exception counts as not a
				// favorite.
				if (!isCancelled())
					isFavorite = DatabaseManager.getInstanceDatabaseManager().isFavorite(mId, FavBlocSport.Type.NEWS);
			} catch (Exception e) {
				isFavorite = false;
			}

			try {
				if (!isCancelled())
					mResult = DatabaseManager.getInstanceDatabaseManager().getArticle(mId);
			} catch (Exception e) {}
			
			// A cached article is used only if its text is not empty. Otherwise the article is
			// downloaded by id, and an Error or JSONException makes the task return false, which
			// leads to the load-failed dialog.
			if (mResult == null || TextUtils.isEmpty(mResult.getText())) {
				
				try {
					StringBuilder articleUrlBuilder;
					if (!isCancelled()) {
						articleUrlBuilder = new StringBuilder(URLManager.getInstance().GET_ARTICLE).append("?id=").append(String.valueOf(mId));
						String content = HttpUtils.getContent(articleUrlBuilder.toString(), this, false);
						JSONObject jsonArticle = new JSONObject(content);
						mResult = JSONParser.getInstanceJSONParser().getArticle(jsonArticle);
					}
				} catch (Error e) {
					return false;
				} catch (JSONException e) {
					return false;
				}
				
				// When the downloaded article has no external URL, a second request fills it in
				// from the "url" field. Any failure here is ignored and the URL stays empty.
				try {
					if (TextUtils.isEmpty(mResult.getExtURL())) {
						String content = HttpUtils.getContent(URLManager.getInstance().GET_NEWS_EXT_URL + "?news_id=" + String.valueOf(mId), this, false);
						JSONObject jsonObject = new JSONObject(content);
						mResult.setExtURL(jsonObject.getString("url"));
					}
				} catch (Exception e) {
				}
				
				/* Добавление в БД */
				try {
					// The fetched article is cached, and a SQLException is ignored, so the article
					// is still shown.
					DatabaseManager.getInstanceDatabaseManager().addArticle(mResult);
				} catch (SQLException e) {
					
				}
			} else {
				// For a cached article only the comment count is refreshed from the network. On
				// any failure the cached count is kept.
				try {
						StringBuilder url = new StringBuilder(URLManager.getInstance().GET_COMMENTS_COUNT);
	                    url.append("?news_id=").append(mResult.getId());
	                    String content = HttpUtils.getContent(url.toString(), null, false);
	                    JSONObject json = new JSONObject(content);
	                    int countComments = json.getInt("count");
	                    mResult.setCountComments(countComments);
					
				} catch (Exception e) {
				}
			}
			
			try {
				// Stored comments are cleared on every load, and failures are ignored.
				DatabaseManager.getInstanceDatabaseManager().clearComments();
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		protected void safeOnPostExecute(Boolean result) {
			if (!isCancelled()) {
				// arg1 carries 1 for success or 0 for failure, and obj carries the bean. Nothing
				// is sent after cancellation.
				handler.sendMessage(handler.obtainMessage(FROM_ARTICLE_LOADER, result ? 1 : 0, 0, mResult));
			}
		}
	}
}

/*
 * Full-screen photo viewer that pages through a list of photos or a single infographic, taken from
 * the intent or loaded by id. The flow is onCreate, then getExtrasAndCheck, getViews and
 * initViews. If the intent carried no photos, initViews calls loadData, which fills mFotos from
 * the database or the web and then calls initViews again to build the pager. onPageSelected fills
 * the caption views for each page. Paging past the last photo opens a dialog offering other
 * galleries. The share menu can save the current bitmap to external storage on a background
 * operation.
 */
package ru.vellavio.mailsport;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.polites.android.GestureViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONObject;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.vellavio.mailnews.managers.GalleryLoadManager;
import ru.vellavio.mailsport.adapters.GalleryAdapter;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.Utils;
import ru.vellavio.mailsport.widgets.URLDialogSpan;
import ru.pelraro.contentapps.engine.Flurry;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.ctrl.GalleryDialog;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.mailnews.SharingMM;
import ru.pelraro.mailnews.St;
import ru.pelraro.mailnews.interfaces.GalleryInterface;
import ru.pelraro.mailnews.widgets.GalleryImageItem;
import ru.pelraro.sport.R;
import ru.pelraro.webimage.ImageCache;

// Отображение фотогаллереи
public class Gallery extends BaseFragmentActivity implements OnPageChangeListener,
        OnClickListener, GalleryInterface, GalleryDialog.OnGalleryDialogClick {
    /**
     * Intent extra keys read by getExtrasAndCheck and written by run. POSITION also keys the saved
     * pager position in the instance state bundle.
     */
    public static final String ID_EXTRA = "id";
    public static final String TYPE_EXTRA = "type";
    public static final String OBJECTS_EXTRA = "objects";
    public static final String POSITION = "position";

    /**
     * Content type from the intent. 3 loads an infographic and any other value loads a gallery. 0
     * keeps the sharing button hidden and makes shareGallery do nothing.
     */
    public int mType;
    /**
     * Overwritten from the intent, which defaults to 0. It selects what loadData fetches and what
     * SharingMM shares.
     */
    public long mId = -1;
    /**
     * Photos shown by the pager. They come from the intent or are filled by loadInfographic or
     * loadGallery, and are exposed to the adapter through getFotos.
     */
    private List<IAmPhoto> mFotos;
    private TextView mCount;
    private GestureViewPager mPager;
    private TextView mTitle;
    private TextView mText;
    private TextView mTime;
    private TextView mSource;
    private View mBottomFrame;
    /**
     * Index of the selected page. It is restored from the saved state before initViews so the
     * pager reopens on the same photo.
     */
    private int mPosition;
    private View mSharingButton;
    private GalleryAdapter adapter;
    ImageView mSpinner;

    /**
     * Non-null only while the end-of-gallery dialog is on screen. setByOrientation reads it to
     * keep the caption hidden behind the dialog.
     */
    Dialog m_galleryDialog;
    GalleryDialog m_gd;

    GalleryLoadManager m_loadManager;

    /**
     * Page the adapter reports as current through onSetCurrentView. shareMenu saves or shares from
     * it.
     */
    GalleryImageItem m_curItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        // True means there are no photos and no id to load them by, so the activity closes at
        // once.
        if (getExtrasAndCheck()) {
            onBackPressed();
        } else {
            getViews();
            // Смотрим настройку затемнения экрана
            final int fon_always = Settings.System.getInt(getContentResolver(), "dim_screen", 1);
            if (fon_always != 0) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mCount.postDelayed(new Runnable() {// Через 9 минут снимаем флаг
                    public void run() {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }, 9 * 60 * 1000);
            }
            // Runs before initViews, while no dialog exists, so only orientation decides whether
            // captions start visible.
            setByOrientation();
            if (savedInstanceState != null && savedInstanceState.containsKey(POSITION)) {
                int pos = savedInstanceState.getInt(POSITION);
                mPosition = pos;
            }

            initViews();
        }
    }

    private void getViews() {
        mCount = (TextView) findViewById(R.id.count);
        mPager = (GestureViewPager) findViewById(R.id.gesturePager);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setVisibility(View.GONE);
        mText = (TextView) findViewById(R.id.text);
        mTime = (TextView) findViewById(R.id.time);
        mSource = (TextView) findViewById(R.id.source);
        mBottomFrame = findViewById(R.id.bottomFrame);
        mSpinner = (ImageView) findViewById(R.id.spinner);
        mSharingButton = findViewById(R.id.sharing_mm);

        // mId is already set by getExtrasAndCheck at this point, so the button appears only for
        // content that has both an id and a type.
        if (mId > -1 && mType != 0) {
            mSharingButton.setVisibility(View.VISIBLE);

            mSharingButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    shareGallery();
                }
            });
        }
        // The spinner animates only when the network is reachable. Otherwise the no-connection
        // view replaces it.
        if (NetworkReachableChecker.INSTANCE.isReachable()) {
            mSpinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.spinner_rotate));
        } else {
            mSpinner.setVisibility(View.GONE);
            View noc = findViewById(R.id.no_connect);
            noc.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // First call with no photos starts an async load. loadData's observer calls back here once
        // mFotos is filled, taking the second branch.
        if (mFotos == null || mFotos.size() == 0) {
            loadData();
        } else {
            m_loadManager = new GalleryLoadManager(this);
            adapter = new GalleryAdapter(this, mFotos, this, m_loadManager);
            mPager.setAdapter(adapter);
            mPager.setCurrentItem(mPosition, false);
            // setCurrentItem does not fire the listener for the initial page, and the listener is
            // attached only afterwards, so the caption is filled by hand here.
            onPageSelected(mPosition);

            // Keeps one page on each side alive, limiting how many images the load manager holds
            // at once.
            mPager.setOffscreenPageLimit(1);
            mPager.setOnPageChangeListener(this);
        }
    }

    void shareGallery() {
        if (mType != 0) {
            SharingMM sharing = new SharingMM(mType, mId, this);
            // Shares the whole gallery with action 3, using the page url, title and description
            // that the loaders stored.
            sharing.sharingAction(3, mGalleryShareUrl, mGalleryTitle,
                    mGalleryDescription);
            Flurry.eventShare(mType == 3 ? "Infographic" : "Photos",
                    3);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's pages and the load manager's work, and drops the reference to the
        // current page view.
        m_curItem = null;
        if (adapter != null) {
            adapter.clear();
        }
        if (m_loadManager != null) {
            m_loadManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Hides the view for null or empty text. Otherwise it shows the text with trailing newlines
     * removed, for example "Goal\n\n" becomes "Goal".
     */
    private void setTextViewIfNotNull(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            // Убираем хвостовые \n
            StringBuilder stringBuilder = new StringBuilder(text);
            while (stringBuilder.length() > 0
                    && stringBuilder.charAt(stringBuilder.length() - 1) == '\n') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            text = stringBuilder.toString();
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the source name as a white clickable span that opens its url through URLDialogSpan. It
     * is hidden if either part is empty.
     */
    private void setLink(String source, String sourceUrl) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(sourceUrl)) {
            mSource.setVisibility(View.GONE);
        } else {
            mSource.setVisibility(View.VISIBLE);
            Spannable spannable = new SpannableString(source);
            spannable.setSpan(new URLDialogSpan(sourceUrl, this), 0, source.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, source.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the span's click would not be delivered to URLDialogSpan.
            mSource.setMovementMethod(LinkMovementMethod.getInstance());
            mSource.setText(spannable);
        }
    }

    private String createCountText(int position, int count) {
        // Shows a 1-based counter, for example position 0 of 12 gives "1 из 12".
        return String.format("%s из %s", position + 1, count);
    }

    private boolean getExtrasAndCheck() {
        mType = getIntent().getIntExtra(TYPE_EXTRA, 0);
        mFotos = (List<IAmPhoto>) getIntent().getSerializableExtra(OBJECTS_EXTRA);
        mId = getIntent().getLongExtra(ID_EXTRA, 0);
        // Reports failure only when the photo list is null or empty and the id is 0. A list or a
        // non-zero id is enough to continue.
        return Utils.isEmptyOrNull(mFotos) ? mId == 0 : false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, mPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        boolean bShowGalleryDialog = false;

        // A position past the last photo is the extra page that leads to the gallery chooser. The
        // caption falls back to photo 0 and the dialog opens.
        if (position >= mFotos.size()) {
            bShowGalleryDialog = true;
            position = 0;
        }
        mPosition = position;

        IAmPhoto foto = mFotos.get(position);
        String text = createCountText(position, mFotos.size());
        mCount.setText(text);
        // A date of 0 yields an empty string, which hides the time view.
        String s = foto.getDate() == 0 ? "" : Converters.getInstanceConverters().toRequiredDate(
                foto.getDate());
        setTextViewIfNotNull(mTime, s);
        setTextViewIfNotNull(mText, foto.getDescription());
        setLink(foto.getSource(), foto.getSourceUrl());

        if (bShowGalleryDialog)
            showGalleryDialog();
    }

    boolean mTextsShown = false;

    /**
     * Toggles the caption frame, the counter and the sharing button together. The counter appears
     * only for more than one photo.
     */
    public void setTextShown(boolean onf) {
        mTextsShown = onf;
        if (mTextsShown) {
            mBottomFrame.setVisibility(View.VISIBLE);
            if (mFotos != null && mFotos.size() > 1)
                mCount.setVisibility(View.VISIBLE);

            if (mType != 0) {
                mSharingButton.setVisibility(View.VISIBLE);
            }

        } else {
            mBottomFrame.setVisibility(View.GONE);
            mCount.setVisibility(View.GONE);

            mSharingButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click registered with this activity toggles the captions on and off.
        setTextShown(!mTextsShown);
    }

    /**
     * Captions stay hidden while the gallery dialog is open. Otherwise they show in portrait and
     * hide in landscape.
     */
    void setByOrientation() {
        if (m_galleryDialog != null)
            setTextShown(false);
        else {
            int pos = getResources().getConfiguration().orientation;
            setTextShown(pos == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setByOrientation();

        // Passes the new configuration to the open dialog so it can relayout.
        if (m_galleryDialog != null && m_gd != null) {
            m_gd.onConfig(newConfig);
        }
    }

    /**
     * Gallery-level share data, set by the loaders and passed to SharingMM by both share paths.
     */
    public String mGalleryDescription, mGalleryShareUrl, mGalleryTitle;

    /**
     * Runs inside the async operation. The database copy is used unless it is missing or has no
     * url.
     */
    void loadInfographic(St.SyncAsycOper oper) {
        try {
            Infographic infografic = null;
            try {
                infografic = DatabaseManager.getInstanceDatabaseManager().getInfographic(mId);
            } catch (Exception e) {
            }
            if (infografic == null || TextUtils.isEmpty(infografic.getUrl())) {
                String reply = HttpUtils.getContent(URLManager.getInstance().getUrl(
                        URLManager.getInstance().GET_INFOGRAPHIC)
                        + "&id=" + mId, oper, false);
                JSONObject jreply = new JSONObject(reply);
                // The parsed infographic is stamped with the current time before it is stored.
                infografic = JSONParser.getInstanceJSONParser()
                        .getInfographic(jreply, System.currentTimeMillis());
                DatabaseManager.getInstanceDatabaseManager().addInfographics(
                        Arrays.asList(infografic));
            }

            if (infografic != null) {
                mGalleryTitle = infografic.getTitle();
                mGalleryDescription = infografic.getDescription();
                mGalleryShareUrl = infografic.getUrl();
                // An infographic is shown as a one-item photo list.
                mFotos = new ArrayList<IAmPhoto>();
                mFotos.add(infografic);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached photos only when PrefManager marks the gallery as loaded and the database
     * returns photos and a block with a url. Otherwise it fetches the gallery.
     */
    void loadGallery(St.SyncAsycOper oper) {
        try {
            // Cleared first so a failed load leaves no stale list and the observer sees the empty
            // case.
            mFotos = null;
            GalleriesBloc block = null;

            if (PrefManager.getInstance().hasGallery(mId)) {
                mFotos = (List) DatabaseManager.getInstanceDatabaseManager().getGalleryPhotos(mId);
                block = DatabaseManager.getInstanceDatabaseManager().getGalleryBloc(mId);

                Log.d("GALLERY_LOAD", "content from db");
            }

            if (mFotos == null || mFotos.size() < 1 || block == null
                    || TextUtils.isEmpty(block.getUrl())) {
                Log.d("GALLERY_LOAD", "load from web");
                String reply = HttpUtils.getContent(URLManager.getInstance().getUrl(
                        URLManager.getInstance().GET_GALLERY)
                        + "&id=" + mId, oper, false);
                Log.d("GALLERY_LOAD", "content received");
                JSONObject jreply = new JSONObject(reply);

                block = JSONParser.getInstanceJSONParser().getGalleryBloc(jreply);
                Log.d("GALLERY_LOAD", "block parsed");

                List<GalleryPhotoBean> list = JSONParser.getInstanceJSONParser()
                        .getGalleryPhotoBeans(jreply);

                // Old rows for this id are deleted before the new ones are inserted, so a reload
                // does not duplicate photos.
                DatabaseManager.getInstanceDatabaseManager().deleteGalleryPhotos(mId);
                DatabaseManager.getInstanceDatabaseManager().addGalleryPhotos(list);

                DatabaseManager.getInstanceDatabaseManager().setGalleryPhotoCount(mId, list.size());
                Log.d("GALLERY_LOAD", "list.size()=" + list.size());

                // Reread from the database rather than using the parsed list, so the pager shows
                // the stored copy.
                mFotos = (List) DatabaseManager.getInstanceDatabaseManager().getGalleryPhotos(mId);
                Log.d("GALLERY_LOAD", mFotos == null ? "null" : mFotos.toString());
                // Marks the gallery as cached only after the photos are stored, so an interrupted
                // load fetches again next time.
                PrefManager.getInstance().addGallery(mId);
            }

            mGalleryDescription = block.getDescription();
            mGalleryShareUrl = block.getUrl();
            mGalleryTitle = block.getTitle();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void loadData() {
        // The observer runs after the load. An empty result shows an alert whose dismissal leaves
        // the activity, and if the alert fails the activity finishes directly.
        St.UniObserver obs = new St.UniObserver() {
            public int OnObserver(Object param1, Object param2) {
                if (mFotos == null || mFotos.size() < 1) {
                    try {
                        St.UserAlert(Gallery.this, getString(R.string.load_gallery_error), null,
                                new St.UniObserver() {
                                    @Override
                                    public int OnObserver(Object param1, Object param2) {
                                        onBackPressed();
                                        return 0;
                                    }
                                });
                    } catch (Throwable e) {
                        try {
                            finish();
                        } catch (Throwable e1) {
                        }
                    }
                } else {
                    initViews();

                }
                return 0;
            }
        };

        // makeOper passes itself to the loaders, which hand it on to HttpUtils.getContent.
        St.SyncAsycOper oper = new St.SyncAsycOper(obs) {
            @Override
            public void makeOper(St.UniObserver obs) {
                if (mType == 3) {
                    loadInfographic(this);
                } else {
                    loadGallery(this);
                }
                // The loaded list is also handed to the observer as its first parameter.
                obs.m_param1 = mFotos;
            }
        };
        oper.startAsync();
    }

    @Override
    public final List<IAmPhoto> getFotos() {
        return mFotos;
    }

    @Override
    public final ViewPager getViewPager() {
        return mPager;
    }

    /**
     * Hides the captions before the dialog opens. Canceling the dialog is treated like button 1.
     */
    void showGalleryDialog() {
        setTextShown(false);

        m_gd = new GalleryDialog(this, mId);
        m_gd.setGalleries();
        m_gd.setOnGalleryDialogClick(this);
        m_galleryDialog = GalleryDialog.showAsDialog(m_gd);
        m_galleryDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Gallery.this.onGalleryDialogClick(1, 0);
            }
        });
    }

    @Override
    public void onGalleryDialogClick(int button, long id) {
        // The dialog is dismissed and cleared first so that setByOrientation in case 1 no longer
        // sees it and can show the captions again.
        if (m_galleryDialog != null) {
            m_galleryDialog.dismiss();
            m_galleryDialog = null;
        }
        switch (button) {
            // Button 0 replaces this activity with another gallery, chosen by id.
            case 0:
                finish();
                Gallery.run(this, id);
                break;
            // Button 1 returns to the first photo.
            case 1:
                setByOrientation();
                mPager.setCurrentItem(0, false);
                break;
            case 2:
                // Button 2 goes to Main with argument 1 and closes the viewer.
                Main.run(this, 1);
                finish();
                break;
        }
    }

    public static void run(Context c, long id) {
        // A bare id opens a gallery of type 2 with no preloaded photos, so the activity loads them
        // itself.
        run(c, 2, id, null);
    }

    public static void run(Context c, int type, long id, Serializable array) {
        Intent intent = new Intent(c, Gallery.class);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(TYPE_EXTRA, type);
        intent.putExtra(OBJECTS_EXTRA, array);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    @Override
    public void onSetCurrentView(GalleryImageItem gi) {
        m_curItem = gi;
    }

    @Override
    public void shareMenu() {
        // Does nothing until the adapter has reported a current page.
        if (m_curItem != null) {
            final String url = m_curItem.getWebImageUrl();
            final SharingMM sharing = new SharingMM(mType, mId, this);
            sharing.showShareMenu(new ChooserDialog.OnDialogResultListener() {
                @Override
                public void onDialogResult(int position) {
                    // Первый пункт меню - сохранение фото
                    if (position == 0) {
                        saveBitmap(m_curItem.getBitmap(), url);
                    } else {
                        Flurry.eventShare(mType == 3 ? "Infographic" : "Photos", position);
                        sharing.sharingAction(position, mGalleryShareUrl, mGalleryTitle,
                                mGalleryDescription);
                    }
                }
            }, getString(R.string.save_photo));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the share menu and is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            shareMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static long getFreeSpace(String path) {
        StatFs sf = new StatFs(path);
        // The block count is cast to long before multiplying to avoid int overflow, for example
        // 600000 blocks of 4096 bytes is about 2.4 GB.
        return (long) sf.getAvailableBlocks() * sf.getBlockSize();
    }

    /**
     * Shows a progress dialog while the background operation writes the bitmap. The observer picks
     * the toast from the operation's result.
     */
    public void saveBitmap(final Bitmap bitmap, final String url) {
        final CustomProgress progress = new CustomProgress(this);
        progress.show();
        St.UniObserver obs = new St.UniObserver() {
            @Override
            public int OnObserver(Object param1, Object param2) {
                progress.dismiss();
                int msg = R.string.save_photo_error;
                // Result mapping: IllegalBlockSizeException means under 1 MiB free,
                // IllegalStateException means no storage directory, any other non-null value means
                // success, and null means an error was caught.
                if (param1 instanceof IllegalBlockSizeException) {
                    msg = R.string.save_photo_nospace;
                } else if (param1 instanceof IllegalStateException) {
                    msg = R.string.save_photo_nosdcard;
                } else if (param1 != null) {
                    msg = R.string.save_photo_success;
                }
                St.toast(Gallery.this, getString(msg));
                return 0;
            }
        };

        St.SyncAsycOper oper = new St.SyncAsycOper(obs) {
            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void makeOper(St.UniObserver obs) {
                try {
                    File dir;
                    // API 8 and above saves to the public Downloads directory. Older versions save
                    // to the root of external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    } else {
                        dir = Environment.getExternalStorageDirectory();
                    }
                    dir.mkdirs();
                    if (!dir.exists()) {
                        // Нет карты памяти
                        obs.m_param1 = new IllegalStateException();
                    } else if (getFreeSpace(dir.getAbsolutePath()) < 1024 * 1024) {
                        // Нет свободного места
                        obs.m_param1 = new IllegalBlockSizeException();
                    } else {
                        String savepath = "";
                        try {
                            // The extension is the url's tail from its last dot, for example
                            // ".jpg". A url with no dot makes substring(-1) throw, which falls
                            // back to the encoded-url name.
                            String ext = url.substring(url.lastIndexOf('.'));
                            // The name comes from the first photo's title, or its description if
                            // the title is empty.
                            String outName = mFotos.get(0).getTitle();
                            if (TextUtils.isEmpty(outName)) {
                                outName = mFotos.get(0).getDescription();
                            }
                            // Names longer than 20 characters are cut to their first 19.
                            if (outName.length() > 20) {
                                outName = outName.substring(0, 19);
                            }
                            // Appends the 1-based position of the url in the load manager and
                            // replaces : ? / \ with _, for example "Match-3".
                            int urlPos = m_loadManager.getUrlPos(url) + 1;
                            outName = (outName + "-" + urlPos).replace(':', '_').replace('?', '_')
                                    .replace('/', '_').replace('\\', '_');
                            savepath = dir.getAbsolutePath() + "/" + outName + ext;
                            // Подбираем незанятое имя файла
                            int num = 1;
                            // Adds a counter until the name is free, for example "Match-3.jpg" is
                            // followed by "Match-3(1).jpg", then "Match-3(2).jpg".
                            while (new File(savepath).exists()) {
                                savepath = dir.getAbsolutePath() + "/" + outName + "(" + num + ")" + ext;
                                num++;
                            }
                        } catch (Throwable e) {
                        }
                        File file;
                        // An empty savepath means naming failed, so the file is named after the
                        // URL-encoded url.
                        if (TextUtils.isEmpty(savepath)) {
                            file = new File(dir, URLEncoder.encode(url, ImageCache.UTF8_NAME));
                        } else {
                            file = new File(savepath);
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // The bitmap is always written as JPEG at quality 100, whatever
                            // extension the name carries. The stream is closed even if compress
                            // throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                        obs.m_param1 = url;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        oper.execute(new Void[0]);
    }

    @Override
    public void onImageError(String url) {
        Toast.makeText(this, R.string.gallery_load_error, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

}

/*
 * Feeds a list with main-page news rows read through an ORMLite query sorted by ascending
 * priority. It also supplies two shared views: a paging gallery container and a sport informer.
 * initCursor must run first. It starts the informer loader, prepares the query and calls
 * refreshCursor, which reopens the cursor and fills the gallery from the rows at the end of the
 * result. getCount, getViewType, getItemId and getView all index that same cursor by list
 * position, so gallery rows after the news are hidden and one extra empty position is appended.
 * close releases the statement, the gallery data and the informer work.
 */
package ru.vellavio.mailsport.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.Gallery;
import ru.vellavio.mailsport.Main;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.loaders.InformerUpdaterFromDB;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.Dots;
import ru.vellavio.mailsport.widgets.InnerViewPager;
import ru.vellavio.mailsport.widgets.SportInformer;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

//адаптер главной страницы: новости из БД, галерея (строки галерей лежат в конце выборки) и информер
public class MainPageListAdapter extends OptimizedBaseAdapter {

    private final static String TAG = "MainPageAdapter";

    /**
     * Prepared in initCursor and left null if preparing fails; each refreshCursor compiles it
     * again against the current database connection.
     */
    private PreparedQuery<MainPageNews> query;

    private Cursor cursor;
    /**
     * Statement that produced cursor; it is closed before a new one is compiled and again in
     * close().
     */
    private AndroidCompiledStatement compiledStatement;


    //поля для работы с Галереей
    private MainPageGalleryAdapter mainPageGalleryAdapter;
    /**
     * One container reused as the view for every gallery position (type 6), holding the pager
     * above its dots.
     */
    private LinearLayout galleryContainer;
    private InnerViewPager gallery;
    private Dots dots;
    /**
     * Rows in the whole result, gallery rows included.
     */
    private int allCount = 0;
    /**
     * Number of trailing gallery rows, which are subtracted from the list size: for 10 rows of
     * which 3 are galleries, getCount gives 10 - 3 + 1 = 8.
     */
    private int galleriesCount = 0;
    /**
     * Pager position of the selected gallery page, kept by onPageSelected so that a click opens
     * the gallery shown at that page.
     */
    private int galleryPosition;

    private boolean informersChecked;
    private SportInformer informer;
    /**
     * Latest informer loader started by refreshInformers; only this one can be cancelled later.
     */
    private InformerUpdaterFromDB loader;

    public MainPageListAdapter(final Context context) {
        super(context);

        initGallery(context);

        informersChecked = PrefManager.getInstance().isMainPageInformersChecked();
        informer = new SportInformer(context);
        // The all button casts the context to Main, so this adapter must be created with a Main
        // activity.
        informer.setOnAllBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main) context).goToLivePage();
            }
        });
        informer.setOnSportInformerItemClickListener(new SportInformer.OnSportInformerItemClickListener() {
            @Override
            public void onSportInformerItemClick(IInformerItemBean.InformerItemType itemType, long matchId) {
                // Opens the match page for the tapped informer item, passing its match id and the
                // rubric type of its item type as extras.
                Intent intent = new Intent(context.getApplicationContext(), MatchPage.class);
                intent.putExtra("matchId", matchId);
                intent.putExtra("sportType", itemType.getRubricType());
                context.startActivity(intent);

            }
        });
    }

    private void initGallery(final Context context) {
        galleryContainer = new LinearLayout(context);
        AbsListView.LayoutParams galleryParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        galleryContainer.setLayoutParams(galleryParams);
        galleryContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        galleryContainer.setOrientation(LinearLayout.VERTICAL);
        galleryContainer.setBackgroundResource(R.drawable.bg_gallery);

        // Used by the click listener until onPageSelected first reports a page.
        galleryPosition = 500000;
        gallery = new InnerViewPager(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is taken from the gallery adapter at the last selected pager position,
                // and Gallery.run opens it.
                Long id = mainPageGalleryAdapter.getItemId(galleryPosition);
                Gallery.run(context, id);
            }
        });
        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                galleryPosition = position;
                // The raw pager position is stored for clicks, while getDataPosition turns it into
                // the data index that the dots highlight.
                dots.setSelected(mainPageGalleryAdapter.getDataPosition(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Converters.getInstanceConverters().dp2px(context, 220)));
        // A negative page margin makes neighbouring pages overlap the current one, so their edges
        // show beside it.
        gallery.setPageMargin(Converters.getInstanceConverters().dp2px(context, -70));
        // Keeps two pages on each side of the current one built.
        gallery.setOffscreenPageLimit(2);

        mainPageGalleryAdapter = new MainPageGalleryAdapter(context);
        gallery.setAdapter(mainPageGalleryAdapter);
        galleryContainer.addView(gallery);

        dots = new Dots(context);
        dots.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // No dots until refreshCursor supplies galleries.
        dots.initDots(0, 0);
        galleryContainer.addView(dots);
    }

    /*Закрывает адаптер
     * Чистит галерею
     * Останавливает информер и его загрузку
     */
    @Override
    public void close() {
        super.close();

        mainPageGalleryAdapter.clear();
        try {
            // Any failure is ignored, including the null pointer when refreshCursor never compiled
            // a statement.
            this.compiledStatement.close();

        } catch (Exception e) {
        }

        if (informer != null) {
            // Stops the informer and its loader together with the adapter.
            informer.stopRotate();
        }

        if (loader != null) {
            loader.cancel(true);
        }
    }

    //обязательна инициализация
    public void initCursor() {
        // Starts loading informer data before the news query is built.
        refreshInformers();
        try {
//			определили запрос к курсору бд, который отдает отсортированные по возрастанию priority данные
            this.query = DatabaseManager.getInstanceDatabaseManager().getMainPageNewsDao().queryBuilder().orderBy("priority", true).prepare();
        } catch (Exception e) {
            // On failure query stays null, so refreshCursor fails inside its try block and the
            // list keeps only the trailing empty position.
            Log.e(TAG, "Cannot prepare main page query", e);
        }

//		принудительное обновление, сразу с заполнением галереи
        refreshCursor();
    }

    //обновление курсора
    public void refreshCursor() {
        // The old statement is closed first so that each refresh holds one open statement; close
        // errors are ignored.
        if (compiledStatement != null) {
            try {
                compiledStatement.close();
            } catch (SQLException e) {
            }
        }
        try {
            //открываем соединение
            compiledStatement = (AndroidCompiledStatement) query.compile(DatabaseManager.getInstanceDatabaseManager().getDBConnection(), StatementBuilder.StatementType.SELECT);
            //получаем курсор
            cursor = compiledStatement.getCursor();

            allCount = cursor.getCount();

            //последняя строка секции 6 хранит количество галерей
            ContentValues galleryRow = getRow(cursor, allCount - 1);
            // Gallery rows sit at the end of the priority order, and the last one is marked with
            // section 6; its sectionfirst column holds the number of gallery rows instead of a
            // flag.
            if (galleryRow.getAsInteger("section") == 6) {
                galleriesCount = galleryRow.getAsInteger("sectionfirst");

                ArrayList<GalleriesBloc> beans = new ArrayList<GalleriesBloc>(galleriesCount);

                // Reads the trailing rows in ascending order: with allCount 10 and galleriesCount
                // 3, i runs 3, 2, 1 and reads rows 7, 8 and 9, the last being the marker row
                // itself.
                for (int i = galleriesCount; i > 0; i--) {
                    GalleriesBloc bean = new GalleriesBloc();

                    ContentValues row = getRow(cursor, allCount - i);

                    bean.setId(row.getAsLong("newsid"));
                    bean.setTitle(row.getAsString("title"));
                    bean.setImage(row.getAsString("image"));
                    // For gallery rows the parentid column carries the photo count.
                    bean.setPhotoCount(row.getAsLong("parentid").intValue());
                    beans.add(bean);
                }
                mainPageGalleryAdapter.setObjects(beans);

                // Starts the pager in the middle of the gallery adapter's item range.
                gallery.setCurrentItem(mainPageGalleryAdapter.getCount() / 2);

                mainPageGalleryAdapter.notifyDataSetChanged();
                // Dots are rebuilt for the new number of galleries, with the first one selected.
                dots.initDots(beans.size(), 0);
            } else {
                // Without a marker row no galleries are shown, and every row counts as a list
                // item.
                galleriesCount = 0;
                mainPageGalleryAdapter.setObjects(null);
                dots.initDots(0, 0);
            }
        } catch (Exception e) {
//			ошибка
            allCount = 0;
            // Any failure, such as a null query, clears both counts so that getCount yields one
            // position.
            galleriesCount = 0;
        }

        // Notified in every case so that the list redraws with the new counts.
        notifyDataSetChanged();
    }

    public void refreshInformers() {
        // Re-read on each call, so the current preference decides between loading and hiding.
        informersChecked = PrefManager.getInstance().isMainPageInformersChecked();
        if (informersChecked) {
            if (loader != null) {
                // The previous loader is cancelled before the field is replaced, because close()
                // can cancel only the one stored here.
                loader.cancel(true);
            }
            loader = new InformerUpdaterFromDB(informer, PrefManager.getInstance().getInformerIdsUnchecked());
            loader.execute();
        } else {
            // When informers are switched off, the informer view is hidden instead of loaded.
            informer.hide();
        }
    }

    //строки галерей не считаются, в конце добавляется одна фейковая позиция
    @Override
    public int getCount() {
        // Example: 10 rows with 3 galleries give 8 positions, 0 to 6 for rows and 7 for the
        // trailing position; an empty or failed cursor gives 1.
        return allCount - galleriesCount + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    //id новости из БД для обычных позиций, иначе 0
    @Override
    public long getItemId(int position) {
        long id = 0;

        int type = getViewType(position);
        // Gallery (6), informer (17), default-section (0) and fake (14, 40) rows report id 0.
        if (type != 0 && type != 17 && type != 6 && type != 14 && type != 40) {
            try {
                // Only types 1, 2 and 4 reach this, reading the news row at the same index; a
                // missing row is logged and leaves id 0.
                id = getRow(cursor, (position)).getAsLong("newsid");
            } catch (CursorIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return id;
    }

    //тип позиции определяется по секции и признаку первой новости секции
    @Override
    public int getViewType(int position) {
        int type = 1;
		
		/*fake positions*/
        if (position == getCount() - 1) {
            // The last position is the trailing one: 40 when it is the only position because there
            // are no rows, 14 when it follows real rows.
            if (position == 0) {
                type = 40;
            } else {
                type = 14;
            }
        } else {

            // Any other position is below allCount - galleriesCount, so it indexes a non-gallery
            // row.
            ContentValues row = getRow(cursor, position);

            boolean sectionFirst = row.getAsInteger("sectionfirst") == 1;
            String imgUrl = row.getAsString("image");
            int section = row.getAsInteger("section");

            switch (section) {
                case 2:
                case 3:
                    // Sections 2 and 3: a section's first item with an image becomes type 4, and
                    // all other items type 2.
                    type = (sectionFirst && !"".equals(imgUrl)) ? 4 : 2;
                    break;
                case 4:
                    // Section 4 uses type 1 for a first item with an image.
                    type = (sectionFirst && !"".equals(imgUrl)) ? 1 : 2;
                    break;
                case 5:
                    // Section 5 marks where the gallery container appears and section 7 the
                    // informer; every other section maps to 0, a row with no news id and no click.
                    type = 6;
                    break;
                case 7:
                    type = 17;
                    break;
                default:
                    type = 0;
                    break;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public boolean isEnabled(int position) {
        // Default-section rows and the informer row are not clickable; gallery and trailing
        // positions stay enabled.
        return (getViewType(position) != 0) && (getViewType(position) != 17);
    }

    /*View holder для стандартных полей новостей*/
    private static class ViewHolder {
        public TextView title;
        public TextView preview;
        public TextView time;
        public TextView source;
        public BgImgContainer img;

        //-------------------------------------------------------
        public void setTitle(String titleStr) {
            // Each setter skips a view the layout did not provide, that is, where findViewById
            // returned null.
            if (title != null) {
                title.setText(titleStr);
            }
        }

        //-------------------------------------------------------
        public void setPreview(String previewStr) {
            if (preview != null) {
                // An empty preview hides the view instead of leaving a blank gap; previewStr must
                // not be null, since its length is read.
                if (previewStr.length() == 0) {
                    preview.setVisibility(View.GONE);
                } else {
                    preview.setVisibility(View.VISIBLE);
                    preview.setText(previewStr);
                }
            }
        }

        //-------------------------------------------------------
        public void setTime(String timeStr) {
            if (time != null) {
                time.setText(timeStr);
            }
        }

        //-------------------------------------------------------
        public void setSource(String sourceStr) {
            if (source != null) {
                source.setText(sourceStr);
            }
        }
    }


    //получение вью по инфлейтеру, проверка на тип и заполнение данными из БД
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View ret = view;

        // A missing or closed cursor is reopened before any row is read.
        if (cursor == null || cursor.isClosed()) {
            refreshCursor();
        }
        int type = getViewType(position);
		
		/*-------------GALLERY WITH NEWS------------*/
        if (type == 6) {
            // Gallery and informer positions return the same shared view each time, ignoring the
            // recycled one.
            ret = galleryContainer;
        }
		/*------------INFO WITH NEWS----------------*/
        else if (type == 17) {
            ret = informer;
        } else {
			/*----------CONSTRUCTION---------*/
            if (ret == null) {
                // Other types inflate a layout only when there is no recycled view; ViewFactory
                // picks the layout by type.
                ret = ViewFactory.createView(getInflater(), type);
            }

            /*------------EMPTY BLOC ATTR----------------*/
            if (type != 40 && type != 14) {
                /*-----------BIND ATTRIBUTES AND VIEW_HOLDERS-----------*/
                ViewHolder holder = (ViewHolder) ret.getTag();
                // The holder is cached in the view's tag, so the findViewById lookups run once per
                // view.
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.title = (TextView) ret.findViewById(R.id.newsbloc_title);
                    holder.preview = (TextView) ret.findViewById(R.id.newsbloc_preview);
                    holder.time = (TextView) ret.findViewById(R.id.newsbloc_time);
                    holder.source = (TextView) ret.findViewById(R.id.newsbloc_source);
                    holder.img = (BgImgContainer) ret.findViewById(R.id.newsbloc_img);
                    ret.setTag(holder);
                }

                ContentValues row = getRow(cursor, position);

                //заголовок будет всегда
                holder.setTitle(row.getAsString("title"));
                //и источник
                holder.setSource(row.getAsString("source"));

                //превью
                //для типа 4 превью не показываем
                if (type == 4) {
                    holder.setPreview("");
                } else {
                    holder.setPreview(row.getAsString("preview"));
                }

                //время
                //старые новости - полная дата, иначе только время
                long pubDate = row.getAsLong("pubdate");
                if (pubDate < getFullDateLimit()) {
                    holder.setTime(row.getAsString("datefull"));
                } else {
                    holder.setTime(row.getAsString("dateshort"));
                }

                //картинка
                NewsBlocImgLoader.displayImageIfNeed(row.getAsString("image"), holder.img, 0);
            }
        }

        return ret;
    }
}

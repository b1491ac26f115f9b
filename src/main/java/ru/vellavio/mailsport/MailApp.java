/*
 * Sets the app's theme and, when the process starts, initialises the shared managers in a fixed
 * order. The order matters because later steps read from earlier ones. For example, the image
 * loader takes its directory from URLManager and asks NetworkReachableChecker whether the network
 * can be reached.
 */
package ru.vellavio.mailsport;

import android.util.Log;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.MailAppBase;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.sport.R;
import ru.pelraro.widget.AppWidgetData;

public class MailApp extends MailAppBase {

    @Override
    public int getMainAppTheme() {
        return R.style.MailTheme;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(":::::::::", "ЗАПУСКАЮСЬ");
        Main.initClass();
        PrefManager.getInstance().initData(this);
        // URLManager has to be initialised before the image loader below, because that step reads
        // its EXTERNAL_DIR.
        URLManager.initInstance(this);
        Utils.init(this);
        DatabaseManager.getInstanceDatabaseManager().init(this);
        // This object is not kept. Afterwards the loader is used only through
        // NewsBlocImgLoader.INSTANCE.
        new NewsBlocImgLoader();
        // Initialised before the image settings callback below, which calls isReachable on it.
        NetworkReachableChecker.INSTANCE.init(this);
        NewsBlocImgLoader.INSTANCE.init(this, URLManager.getInstance().EXTERNAL_DIR, new NewsBlocImgLoader.ImagesSettings() {
            @Override
            public boolean isNetworkAvaliable() {
                return NetworkReachableChecker.INSTANCE.isReachable();
            }

            @Override
            public boolean isImagesEnabled() {
                // Images are always reported as enabled.
                return true;
            }
        });
        // The home-screen widget's data and settings (PrefManagerBase.setCityForNews writes the
        // city to WidgetSettings.INSTANCE too): last saved news, or a load from the news host.
        AppWidgetData.create(this);
    }
}

/*
 * Fragment-activity counterpart of BaseActivity, with the same back stack, landscape and page view
 * hooks, but the analytics session is left to its BaseFlurryFragmentActivity parent. It also owns
 * showMemUsage, which both base activities use to toast a memory report. onNewIntent records a
 * page view, so a reused activity, as when ArticleBase.show passes it an intent, is counted again.
 */
package ru.pelraro.contentapps.engine.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.KeyEvent;

import ru.pelraro.activity.BaseFlurryFragmentActivity;
import ru.pelraro.contentapps.engine.ActivityBackStackBase;
import ru.pelraro.contentapps.engine.Flurry;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.mailnews.St;

public class BaseFragmentActivity extends BaseFlurryFragmentActivity {
    boolean canRunLandscape = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ActivityBackStackBase.get() != null) {
            ActivityBackStackBase.get().onCreate(this);
        }

        super.onCreate(savedInstanceState);
        Flurry.pageView();
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception from the back stack or from the default back handling is swallowed, so
            // a back press never crashes the activity.
            if (ActivityBackStackBase.get() != null && ActivityBackStackBase.get().onBackPress(this))
                finish();
            else
                super.onBackPressed();

        } catch (Throwable e) {
        }

    }

    /**
     * Queries memory for this process only, using its own pid, and builds one text with the total
     * available memory, the low-memory threshold and three groups of this process's dirty pages,
     * each formatted as a readable size.
     */
    public static void showMemUsage(Activity act) {

        ActivityManager a = (ActivityManager) act.getSystemService(ACTIVITY_SERVICE);

        Debug.MemoryInfo[] mems = a.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

        // An empty result array shows no toast.
        if (mems.length >= 1) {

            Debug.MemoryInfo mi = mems[0];

            ActivityManager.MemoryInfo memInf = new ActivityManager.MemoryInfo();

            a.getMemoryInfo(memInf);

            String mem = "";
            mem += "Доступно всего: " + Formatter.formatFileSize(act, memInf.availMem) + "\n";
            mem += "Порог вылета: " + Formatter.formatFileSize(act, memInf.threshold) + "\n";
            long bt = 0;
            // Counters are in kilobytes; they are widened to long before converting to bytes.
            bt = (long) mi.dalvikPrivateDirty * 1024L;
            mem += "Занято приложением: " + Formatter.formatFileSize(act, bt) + "\n";

            // Private and shared dirty pages are added together for the native and other groups,
            // but only private pages are counted for the Dalvik heap.
            bt = (long) (mi.nativePrivateDirty + mi.nativeSharedDirty) * 1024L;
            mem += "Память картинок: " + Formatter.formatFileSize(act, bt) + "\n";

            bt = (long) (mi.otherPrivateDirty + mi.otherSharedDirty) * 1024L;

            mem += "Другая память: " + Formatter.formatFileSize(act, bt) + "\n";

            St.toast(act,mem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so unlike BaseActivity the search key here shows no memory report.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        if (ActivityBackStackBase.get() != null) {
            ActivityBackStackBase.get().onPause(this);
        }


        super.onPause();
    }

    @Override
    protected void onResume() {

        if (ActivityBackStackBase.get() != null) {
            ActivityBackStackBase.get().onResume(this);
        }

        // Re-reading the preference on every resume applies a change made while the activity was
        // in the background.
        if (PrefManagerBase.getInstanceBase().isCanLandscape() != canRunLandscape) {
            canRunLandscape = PrefManagerBase.getInstanceBase().isCanLandscape();
            setRequestedOrientation(canRunLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Flurry.pageView();
        super.onNewIntent(intent);
    }
}

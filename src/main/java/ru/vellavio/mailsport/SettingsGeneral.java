/*
 * Settings screen activity that loads its values from the PrefManager singleton into fields in
 * onResume, shows them in the widgets, lets the user change them and writes the fields back in
 * onPause. Each section has an init method that binds views and listeners once in onCreate and a
 * set method that fills them on every resume. Toggling notifications starts a
 * ChangeNotificationState task, which calls SharedLoaders.sendSettings off the main thread and
 * posts the result code to a BufferedHandler. onBufferedHandle then stores the outcome and redraws
 * the checkbox. The account row opens LoginPage or logs the user out.
 */
package ru.vellavio.mailsport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class SettingsGeneral extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener {

    /**
     * The 'what' value that ChangeNotificationState puts on its Message and that onBufferedHandle
     * switches on.
     */
    private static final int FROM_CHANGE_NOTIF_STATE = 0;

    private BufferedHandler handler;
    private ProgressLoadingDialog mLoadingDialog;

    private SettingsItem updateItem;
    /**
     * Index into PrefManager.UPDATE_CHOOSER_CONTENT. It is read in onResume, changed by the
     * chooser dialog and saved in onPause.
     */
    private int updateIndex;
    private boolean updateChecked;

    /**
     * Follows the notification checkbox. It is set as soon as the user toggles it, and reloaded
     * from PrefManager once the server reply arrives.
     */
    private boolean notificationChecked;
    private SettingsItem notificationItem;

    private SettingsItem accountItem;

    private SettingsItem loadingItem;
    private int loadingIndex;

    private ToggleButton bigLetter, medLetter, smallLetter;
    private ImageView bigSelector, medSelector, smallSelector;
    /**
     * 0 is small, 1 is medium and 2 is big, matching the button tags. setFontSelector shows any
     * other stored value as medium.
     */
    private int fontPosition;

    private TextView citiesBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_general);
        // The handler is created here, but its listener is attached only in onResume and removed
        // in onPause.
        handler = new BufferedHandler();

        mLoadingDialog = ProgressLoadingDialog.newInstance();
        mLoadingDialog.setCancelable(false);

        // These only bind views and listeners. The set methods called from onResume rely on these
        // fields already holding views, so this order must be kept.
        initGeneral();
        initUpdate();
        initLoading();
        initFontSelector();
        initAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.setOnBufferedHandlerListener(this);
        handler.resume();

        // Preferences are reread on every resume, so values changed in child screens such as
        // LoginPage or SettingsSelectCity show up on return.
        updateIndex = PrefManager.getInstance().getUpdateChooserIndex();
        updateChecked = PrefManager.getInstance().isUpdateChecked();
        notificationChecked = PrefManager.getInstance().isNotificationChecked();
        loadingIndex = PrefManager.getInstance().getLoadingChooserIndex();
        fontPosition = PrefManager.getInstance().getFontSize();
        setGeneral();
        setUpdate();
        setLoading();
        setFontSelector();
        setAccount();

        // The city name is refreshed here because it is chosen in a separate activity,
        // SettingsSelectCity.
        citiesBtn.setText(PrefManager.getInstance().getCityNameForNews());
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
        handler.setOnBufferedHandlerListener(null);
        // Changes live only in the fields until this point, so a choice is persisted when the
        // screen pauses, not when it is made.
        PrefManager.getInstance().setUpdateChooserIndex(updateIndex);
        PrefManager.getInstance().setUpdateChecked(updateChecked);
        PrefManager.getInstance().setNotificationChecked(notificationChecked);
        PrefManager.getInstance().setLoadingChooserIndex(loadingIndex);
        PrefManager.getInstance().setFontSize(fontPosition);
    }

    private void initGeneral() {
        SettingsItem temp;
        temp = (SettingsItem) findViewById(R.id.informersItem);
        temp.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsInformers.class);
                startActivity(intent);
            }
        });

        temp = (SettingsItem) findViewById(R.id.myfeedItem);
        temp.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsMyFeed.class);
                startActivity(intent);
            }
        });

        temp = (SettingsItem) findViewById(R.id.pushItem);
        temp.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsPush.class);
                startActivity(intent);
            }
        });

        citiesBtn = (TextView) findViewById(R.id.topmenu_citiesBtn);
        citiesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsSelectCity.class);
                intent.putExtra("geoForNews", true);
                startActivity(intent);
            }
        });

        notificationItem = (SettingsItem) findViewById(R.id.notificationItem);
        notificationItem.setOnCheckedChangeListener(notifCheckListener);
        // On API levels below 8 both the notification row and its divider are set GONE, so no gap
        // is left in the layout.
        if (Build.VERSION.SDK_INT < 8) {
            notificationItem.setVisibility(View.GONE);
            findViewById(R.id.notificationDelim).setVisibility(View.GONE);
        }
    }

    private void setGeneral() {
        // The listener is detached while the value is set from code. Otherwise notifCheckListener
        // would fire and start a network task just for redrawing.
        notificationItem.setOnCheckedChangeListener(null);
        notificationItem.setChecked(notificationChecked);
        notificationItem.setOnCheckedChangeListener(notifCheckListener);
    }

    private void initUpdate() {
        updateItem = (SettingsItem) findViewById(R.id.updateItem);
        updateItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateChecked = isChecked;
            }
        });

        updateItem.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooserDialog dialog = ChooserDialog.newInstance("Автообновление",
                        PrefManager.UPDATE_CHOOSER_CONTENT);
                dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {

                    @Override
                    public void onDialogResult(int position) {
                        // Position indexes UPDATE_CHOOSER_CONTENT. Picking any interval also
                        // switches the auto-update item on.
                        updateItem.setSub(PrefManager.UPDATE_CHOOSER_CONTENT[position]);
                        updateIndex = position;
                        updateItem.setChecked(true);
                    }
                });
                dialog.show(getSupportFragmentManager(), "ChooserDialog");
            }
        });
    }

    private void setUpdate() {
        // updateIndex must be a valid index into UPDATE_CHOOSER_CONTENT. An out-of-range stored
        // value throws ArrayIndexOutOfBoundsException here.
        updateItem.setSub(PrefManager.UPDATE_CHOOSER_CONTENT[updateIndex]);
        updateItem.setChecked(updateChecked);
    }

    private void initLoading() {
        loadingItem = (SettingsItem) findViewById(R.id.loadingItem);
        loadingItem.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooserDialog dialog = ChooserDialog.newInstance("Дозагрузка",
                        PrefManager.LOADING_CHOOSER_CONTENT);
                dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {

                    @Override
                    public void onDialogResult(int position) {
                        loadingItem.setSub(PrefManager.LOADING_CHOOSER_CONTENT[position]);
                        loadingIndex = position;
                    }
                });
                dialog.show(getSupportFragmentManager(), "ChooserDialog");
            }
        });
    }

    private void setLoading() {
        // loadingIndex must be a valid index into LOADING_CHOOSER_CONTENT, as with the update
        // chooser.
        loadingItem.setSub(PrefManager.LOADING_CHOOSER_CONTENT[loadingIndex]);
    }

    private void initFontSelector() {
        smallSelector = (ImageView) findViewById(R.id.smallLetter_selector);
        smallLetter = (ToggleButton) findViewById(R.id.smallLetter);
        // Tags 0, 1 and 2 are what onFontSelect switches on, and they become fontPosition.
        smallLetter.setTag(0);
        smallLetter.setOnCheckedChangeListener(onFontSelect);

        medSelector = (ImageView) findViewById(R.id.medLetter_selector);
        medLetter = (ToggleButton) findViewById(R.id.medLetter);
        medLetter.setTag(1);
        medLetter.setOnCheckedChangeListener(onFontSelect);

        bigSelector = (ImageView) findViewById(R.id.bigLetter_selector);
        bigLetter = (ToggleButton) findViewById(R.id.bigLetter);
        bigLetter.setTag(2);
        bigLetter.setOnCheckedChangeListener(onFontSelect);
    }

    private void setFontSelector() {
        // Checking a ToggleButton fires onFontSelect only if its state changes. That callback
        // unchecks the other two buttons, moves the selector image and sets fontPosition. For
        // example, fontPosition 2 checks bigLetter, which runs case 2.
        switch (fontPosition) {
            case 0:
                smallLetter.setChecked(true);
                break;
            case 2:
                bigLetter.setChecked(true);
                break;
            default:
                medLetter.setChecked(true);
                break;
        }
    }

    private void initAccount() {
        accountItem = (SettingsItem) findViewById(R.id.accountItem);
    }

    private void setAccount() {
        // Without detaching, setting the state from preferences would launch LoginPage or log the
        // user out.
        accountItem.setOnCheckedChangeListener(null);
        if (PrefManager.getInstance().isUserLogin()) {
            accountItem.setChecked(true);
            accountItem.setSub(PrefManager.getInstance().getUserName());
        } else {
            accountItem.setChecked(false);
            accountItem.setSub(null);
        }
        accountItem.setOnCheckedChangeListener(accountCheckBoxListener);
    }

    private CompoundButton.OnCheckedChangeListener notifCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            notificationChecked = isChecked;
            ChangeNotificationState task = new ChangeNotificationState(SettingsGeneral.this, handler);
            // 0 means enable and 1 means disable. The value travels as arg2 and onBufferedHandle
            // decodes it back (arg2 == 0 gives true).
            task.newState = isChecked ? 0 : 1;
            task.execute();
        }

    };

    private CompoundButton.OnCheckedChangeListener onFontSelect = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, including the ones this listener causes when it unchecks
            // the other two buttons.
            if (!isChecked)
                return;
            switch ((Integer) buttonView.getTag()) {
                case 0:
                    // The selected button is made unclickable so the user cannot uncheck it and
                    // leave no size selected.
                    smallLetter.setClickable(false);
                    medLetter.setClickable(true);
                    bigLetter.setClickable(true);

                    medLetter.setChecked(false);
                    bigLetter.setChecked(false);

                    smallSelector.setVisibility(View.VISIBLE);
                    medSelector.setVisibility(View.INVISIBLE);
                    bigSelector.setVisibility(View.INVISIBLE);

                    fontPosition = 0;
                    break;
                case 1:
                    smallLetter.setClickable(true);
                    medLetter.setClickable(false);
                    bigLetter.setClickable(true);

                    smallLetter.setChecked(false);
                    bigLetter.setChecked(false);

                    smallSelector.setVisibility(View.INVISIBLE);
                    medSelector.setVisibility(View.VISIBLE);
                    bigSelector.setVisibility(View.INVISIBLE);

                    fontPosition = 1;
                    break;
                case 2:
                    smallLetter.setClickable(true);
                    medLetter.setClickable(true);
                    bigLetter.setClickable(false);

                    smallLetter.setChecked(false);
                    medLetter.setChecked(false);

                    smallSelector.setVisibility(View.INVISIBLE);
                    medSelector.setVisibility(View.INVISIBLE);
                    bigSelector.setVisibility(View.VISIBLE);

                    fontPosition = 2;
                    break;
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener accountCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking does not log in by itself. It opens LoginPage and reverts the box, and
            // setAccount in the next onResume shows the real login state.
            if (isChecked) {
                Intent intent = new Intent(getApplicationContext(), LoginPage.class);
                startActivity(intent);
                accountItem.setOnCheckedChangeListener(null);
                accountItem.setChecked(false);
                accountItem.setOnCheckedChangeListener(accountCheckBoxListener);
            } else {
                // Unchecking logs out in PrefManager and clears all HTTP cookies, then clears the
                // user name shown under the item.
                PrefManager.getInstance().userLogout();
                HttpUtils.clearAllCookies();
                accountItem.setSub(null);
            }
        }
    };

    @Override
    public void onBufferedHandle(Message msg) {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
        // arg2 carries the state that was requested: 0 maps to true (enable) and 1 to false.
        boolean newCheckValue = msg.arg2 == 0 ? true : false;

        switch (msg.what) {
            case FROM_CHANGE_NOTIF_STATE:
                // arg1 is the result code of SharedLoaders.sendSettings
                switch (msg.arg1) {
                    // Code 2 stores the requested state. Codes 0, 1 and 3 store the opposite and
                    // show a toast. Example: the user enables notifications (arg2 0, newCheckValue
                    // true) and sendSettings returns 1, so the preference becomes false, the fail
                    // toast is shown and the box is unchecked. Any other code leaves the
                    // preference unchanged.
                    case 2:
                        PrefManager.getInstance().setNotificationChecked(newCheckValue);
                        break;
                    case 1:
                        PrefManager.getInstance().setNotificationChecked(
                                newCheckValue ? false : true);
                        makeToastFail();
                        break;
                    case 0:
                        PrefManager.getInstance().setNotificationChecked(
                                newCheckValue ? false : true);
                        makeToastNoRegID();
                        break;
                    case 3:
                        PrefManager.getInstance().setNotificationChecked(
                                newCheckValue ? false : true);
                        makeToastFail();
                        break;

                }
                // The field is resynced from PrefManager, and setGeneral redraws the box without
                // firing notifCheckListener again.
                notificationChecked = PrefManager.getInstance().isNotificationChecked();
                setGeneral();
                break;
        }
    }

    private void makeToastFail() {
        Toast.makeText(this, R.string.toast_Notification_FAIL, Toast.LENGTH_SHORT).show();
    }

    private void makeToastNoRegID() {
        Toast.makeText(this, R.string.toast_Notification_NO_REG_ID, Toast.LENGTH_SHORT).show();
    }

    /**
     * A static nested class, so the context and handler are passed in explicitly. The outer class
     * sets newState directly before execute.
     */
    public static class ChangeNotificationState extends SafeAsyncTask<Void, Void, Message> {
        private Context context;
        private int newState;
        BufferedHandler handler;

        public ChangeNotificationState(Context context, BufferedHandler h) {
            this.context = context;
            handler = h;
        }

        @Override
        protected Message doInBackground(Void... params) {
            // Runs on the background thread. The returned integer is the result code that
            // onBufferedHandle interprets.
            int code = SharedLoaders.sendSettings(context);

            // Packs what=FROM_CHANGE_NOTIF_STATE, arg1=result code and arg2=requested state.
            return handler.obtainMessage(FROM_CHANGE_NOTIF_STATE, code, newState);
        }

        @Override
        protected void safeOnPostExecute(Message result) {
            // A cancelled task posts nothing, so the preference stays at whatever the toggle left.
            if (!isCancelled()) {
                handler.sendMessage(result);
            }
        }
    }
}

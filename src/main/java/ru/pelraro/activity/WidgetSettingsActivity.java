/*
 * Settings screen for the widget: a city button, weather and rubrics switches, and an auto-switch
 * chooser. All values are read from WidgetSettings when the screen is created. The switches are
 * written back on pause, together with a scheduled widget update. The rubrics row launches
 * SelectRubricsActivity and keeps the prior id list in oldRubricList. onResume compares against it
 * to detect a changed selection and tick the rubrics switch.
 */
package ru.pelraro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.widget.R;
import ru.pelraro.widget.WidgetSettings;

public class WidgetSettingsActivity extends BaseFlurryFragmentActivity {
	private TextView citiesBtn;

	/**
	 * Snapshot of the rubric list taken when the picker is launched. It is non-null until a
	 * changed selection is seen in onResume.
	 */
	String oldRubricList = null;

	/**
	 * Static and set by run() before the start, so it applies to the next instance created; when
	 * false the city selector is hidden.
	 */
	static boolean selectCity = true; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_settings_activity);

		citiesBtn = (TextView) findViewById(R.id.topselector_selector);
		if (!selectCity) {
			findViewById(R.id.topselector).setVisibility(View.GONE);
		}
		citiesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingsSelectCityShort.class);
				intent.putExtra(SettingsSelectCityShort.GEO_FOR_NEWS, true);
				
				WidgetSettingsActivity.this.startActivity(intent);
			}
		});
		initWidgetSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so a city chosen in SettingsSelectCityShort shows on return.
		citiesBtn.setText(WidgetSettings.INSTANCE.geoName);
		if (oldRubricList != null) { // rubrics selection activity is exit
			// An unchanged list keeps the snapshot, so later resumes compare against it again.
			if (!WidgetSettings.INSTANCE.widgetRubricsList.equals(oldRubricList)) {
				oldRubricList = null;
				// selection changed
				SettingsItem wr = (SettingsItem) findViewById(R.id.widgetRubrics);
				// The listener is detached so that setChecked(true) does not relaunch the rubric
				// picker.
				wr.setOnCheckedChangeListener(null);
				wr.setChecked(true);
				wr.setOnCheckedChangeListener(m_rubricsCheckListener);
			}
			
		}
	}

	@Override
	protected void onPause() {
		// Both switch states are saved on every pause, changed or not.
		WidgetSettings.INSTANCE.setWidgetWeatherEnabled(((SettingsItem) findViewById(R.id.widgetWeather)).isChecked());
		WidgetSettings.INSTANCE.setWidgetRubricsEnabled(((SettingsItem) findViewById(R.id.widgetRubrics)).isChecked());
		WidgetSettings.registerUpdate(this,2000);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	CompoundButton.OnCheckedChangeListener m_rubricsCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only switching on opens the picker; switching off is just saved on pause.
			if (isChecked) runRubricsSelection();
		}
	};

	final void runRubricsSelection() {
		oldRubricList = WidgetSettings.INSTANCE.widgetRubricsList;
		ru.pelraro.activity.SelectRubricsActivity.run(WidgetSettingsActivity.this,  ru.pelraro.activity.SelectRubricsActivity.MODE_WIDGET_RUBRICS);
	}

	private void initWidgetSettings() {
		SettingsItem showWeatherSettings = (SettingsItem) findViewById(R.id.widgetWeather);
		showWeatherSettings.setChecked(WidgetSettings.INSTANCE.isWidgetWeatherEnabled());

		final SettingsItem wr = (SettingsItem) findViewById(R.id.widgetRubrics);
		wr.setChecked(WidgetSettings.INSTANCE.widgetRubrics);
		wr.setOnCheckedChangeListener(m_rubricsCheckListener);
		// A click on the row opens the picker whatever the switch state.
		wr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runRubricsSelection();
			}
		});

		final SettingsItem wa = (SettingsItem) findViewById(R.id.widgetAutoSwitch);
		wa.setSub(WidgetSettings.INSTANCE.getStringAutoSwitch());
		wa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooserDialog dialog = ChooserDialog.newInstance(getString(R.string.settingsItem_widgetAutoSwitch), WidgetSettings.WIDGET_AUTOSWITCH_CONTENT);
				dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {
					@Override
					public void onDialogResult(int which) {
						// which indexes both parallel arrays: the value is stored, and the label
						// at the same index is shown as the subtitle.
						int val = WidgetSettings.WIDGET_AUTOSWITCH_VALUE[which];
						wa.setSub(WidgetSettings.WIDGET_AUTOSWITCH_CONTENT[which]);
						WidgetSettings.INSTANCE.setWidgetAutoSwitch(val);
					}
				});
				dialog.show(getSupportFragmentManager(), "ChooserDialog");
			}
		});

	}

	/**
	 * The static flag is set before the start so the new instance's onCreate sees it.
	 */
	public static void run(Context c,  boolean selCity) {
		selectCity = selCity;
		c.startActivity(new Intent(c, WidgetSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
}

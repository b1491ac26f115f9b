package ru.pelraro.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Base of the news widget providers: each provider hands over the widget that draws it.
 */
public abstract class NewsAppWidgetProvider extends AppWidgetProvider {

  public abstract AppWidgetBase getAppWidget();

}

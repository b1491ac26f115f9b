package ru.pelraro.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the news widget providers: each provider hands over the widget that draws it, and the
 * widget's news and weather taps are handed on to that widget.
 */
public abstract class NewsAppWidgetProvider extends AppWidgetProvider {

  public abstract AppWidgetBase getAppWidget();

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    if (AppWidgetBase.ACTION_RUN_WEATHER.equals(intent.getAction())) {
      getAppWidget().runWeather(context);
    } else {
      getAppWidget().runArticle(context, intent.getAction());
    }
  }

}

/*
 * Hooks a 4x1 home-screen widget into the broadcast lifecycle, forwarding receive and update
 * callbacks to one shared Medium4x1 built with this provider's class.
 */
package ru.pelraro.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class AppWidget4x1Provider extends NewsAppWidgetProvider {
  
  /**
   * Static, so every provider instance the system creates shares one widget object and its state;
   * only the first constructor call builds it.
   */
  static Medium4x1 g_widget = null;
  
  public AppWidget4x1Provider() {
    if (g_widget == null) {
      setAppWidget(getClass());
    }    
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Throwables are printed and swallowed, so a failing widget never propagates out of the
    // receiver.
    try {
      g_widget.onReceive(context, intent);
      super.onReceive(context, intent);      
    }
    catch (Throwable t) { t.printStackTrace(); }    
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    try {
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      g_widget.onUpdate(context, appWidgetManager, appWidgetIds);      
    }
    catch (Throwable t) { t.printStackTrace(); }    
  }

  @Override
  public AppWidgetBase getAppWidget() {
    return g_widget;
  }

  public void setAppWidget(Class<?> widgetClass) {
    g_widget = new Medium4x1(widgetClass);
          
  }

}

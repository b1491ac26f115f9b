/*
 * Lets callers read the titles and the count of the underlying, non-repeated pages of a circular
 * pager.
 */
package ru.pelraro.contentapps.engine.adapters;

public interface CircularInterface {
  String getRealPageTitle(int realPos);

  int getRealCount();
}

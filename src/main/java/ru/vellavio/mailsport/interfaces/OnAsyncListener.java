/*
 * Callbacks for async work: start, success carrying the loaded bean, and error.
 */
package ru.vellavio.mailsport.interfaces;

import ru.pelraro.contentapps.engine.beans.CommonBean;

public interface OnAsyncListener {

	public void onAsyncStart();
	public void onAsyncSuccess(CommonBean bean);
	public void onAsyncError();
}

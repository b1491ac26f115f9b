/*
 * Shared constant values, a string and one JSONObject instance, held as static fields.
 */
package ru.pelraro.contentapps.engine.constants;

import org.json.JSONObject;

public class ThreadCanceledReturnValue {

    public static final String     STRING = "";
    public static final JSONObject JSONOBJECT = new JSONObject();
}

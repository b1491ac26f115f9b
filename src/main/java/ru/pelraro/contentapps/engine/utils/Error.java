/*
 * Checked exception carrying an error category and a numeric code, which stays -1 until setCode is
 * called.
 */
package ru.pelraro.contentapps.engine.utils;

import android.util.Log;

public class Error extends Exception {
    public static boolean debug = true;
    private Type type = Type.OTHER;
    private int code = -1;
    private static final long serialVersionUID = 5088184985460095996L;

    public Error(Type type, Exception e) {
        this.type = type;
        // With debug on, every non-SUCCESS error logs its type and prints the stack trace of the
        // passed exception; that exception is not stored.
        if (debug && type != Type.SUCCESS) {
            Log.d("ERROR", type.toString());
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public Type getType() {
        return type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static enum Type {
        HTTP_CONNECT, HTTP_LOAD, CONVERTER_JSON, RESPONSE, CLOSED_CURSOR, OTHER, TIMEOUT, SUCCESS, NEED_AUTH
    }
}

/*
 * EditText whose text can be selected and copied but not edited. It starts unfocusable with no
 * cursor. A long press turns on the cursor and touch focus so the user can select, and choosing
 * copy turns them off again and hides the soft keyboard. Editing stays blocked because
 * onCheckIsTextEditor and getDefaultEditable return false and the context menu loses its paste,
 * cut and input method items. The view keeps itself as its own long click listener and forwards to
 * any listener set from outside.
 */
package ru.pelraro.contentapps.engine.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ReadOnlyText extends EditText implements View.OnLongClickListener {
	boolean m_cursorVisible = false;
	View.OnLongClickListener m_externalListener;
    public ReadOnlyText(Context context) {
        super(context);
        init();
    }
    public ReadOnlyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Leaves copy and select items in the menu and drops the ones that would change the text
        // or open an input method.
        menu.removeItem(android.R.id.paste);
        menu.removeItem(android.R.id.cut);

        menu.removeItem(android.R.id.switchInputMethod);
    }
    void init() {
        setCursorVisible(false);
        setFocusable(false);
        // Registers through super so this view's own setOnLongClickListener override does not
        // store itself as the external listener.
        super.setOnLongClickListener(this);
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean bRet = false;
        try {
            // Any exception from the base handling gives false; after a copy the cursor and
            // keyboard are hidden.
            bRet = super.onTextContextMenuItem(id);
            if(id == android.R.id.copy)
                setCursorVisible(false);
        } catch (Throwable e) {
            bRet = false;
        }
        return bRet;
    }
    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public void setCursorVisible(boolean visible) {
        // Touch focus follows cursor visibility. Showing requests focus so a selection can start,
        // and hiding also closes the soft keyboard for this window.
        setFocusableInTouchMode(visible);
        if(visible)
            requestFocusFromTouch();
        else {
            InputMethodManager imm = (InputMethodManager)getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        m_cursorVisible = visible;
        super.setCursorVisible(visible);
    }
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
    
    public boolean getIsCursorVisible() {
        return m_cursorVisible;
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }
    @Override
    public boolean onLongClick(View v) {
        // On the first long press, while no cursor is shown, the selection is reset to the start
        // of the text.
        if(!getIsCursorVisible())
            setSelection(0);
        setCursorVisible(true);
        // Returns the external listener's result, or false when none is set.
        return m_externalListener!=null? m_externalListener.onLongClick(v) : false;
    }
    /**
     * Stores l as the external listener and keeps this view registered, so its own long click
     * handling always runs first.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        m_externalListener = l;
        super.setOnLongClickListener(this);
    }
}

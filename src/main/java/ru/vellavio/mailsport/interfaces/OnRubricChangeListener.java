/*
 * Single argument-free callback fired when the rubric changes.
 */
package ru.vellavio.mailsport.interfaces;

public interface OnRubricChangeListener {

    public void onRubricChange();
}

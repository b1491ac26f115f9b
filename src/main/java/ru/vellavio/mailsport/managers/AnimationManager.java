/*
 * An enum with one constant and no members, serving only as a bare shared singleton.
 */
package ru.vellavio.mailsport.managers;

public enum AnimationManager {
    INSTANCE;
}

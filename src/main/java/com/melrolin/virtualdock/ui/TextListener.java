package com.melrolin.virtualdock.ui;

/**
 * Receives clipboard text from the handheld.
 */
public interface TextListener
{
    /**
     * One call per clipboard text received; the interface fixes no thread for the call.
     */
    void onText(String text);
}

package com.melrolin.virtualdock;

public interface KeyMapping {
    /**
     * @param key
     *            key code to translate
     * @return the translated key code
     */
    abstract int mapKey(int key);
}

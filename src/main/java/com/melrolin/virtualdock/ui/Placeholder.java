/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.melrolin.virtualdock.ui;

class Placeholder {

}

/*
 * Declares an empty interface with no methods; implementing it adds nothing.
 */
package com.melrolin.virtualdock;

public interface Marker {
}

/*
 * Callback for an item deleted by id and type, or added at an index.
 */
package com.priledor;

public interface DeletedOrAddListener {
    void deleteListener(String id, String itemType);

    void addListener(String id, int index);
}

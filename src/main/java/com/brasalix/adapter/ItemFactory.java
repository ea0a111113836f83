/*
 * Factory contract; GenericListAdapter calls createNewInstance once for each view holder it
 * creates.
 */
package com.brasalix.adapter;

public interface ItemFactory<T>
{
    T createNewInstance();
}

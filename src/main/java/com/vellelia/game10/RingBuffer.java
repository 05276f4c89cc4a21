/*
 * A bare holder with no logic: nothing here bounds index or the size of the list.
 */
package com.vellelia.game10;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a ring log and the index of the next slot to write (ThreadSyncLogger wraps it).
 */
final class RingBuffer<T> {

    int index = 0;
    final List<T> items = new ArrayList<T>();
}

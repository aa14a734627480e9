package com.welmerex.exmobi.mam.afinal.core;

import java.util.Collection;

/**
 * A separate type with the same shape as java.util.Queue, so a java.util.Queue cannot be passed
 * where this Queue is expected, or the other way round.
 */
public interface Queue<E> extends Collection<E> {

    /**
     * Inserts the specified element into this queue.
     */
    boolean add(E e);

    /**
     * Inserts the specified element into this queue.
     *
     * @param e the element to add
     * @return {@code true} if the element was added to this queue, else
     *         {@code false}
     */
    boolean offer(E e);

    /**
     * Retrieves and removes the head of this queue.
     *
     * @return the head of this queue
     */
    E remove();

    /**
     * Retrieves and removes the head of this queue.
     *
     * @return the head of this queue
     */
    E poll();

    /**
     * Retrieves, but does not remove, the head of this queue.
     *
     * @return the head of this queue
     */
    E element();

    /**
     * Retrieves, but does not remove, the head of this queue.
     *
     * @return the head of this queue
     */
    E peek();
}

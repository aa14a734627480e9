package com.welmerex.exmobi.app.afinal.core;

import java.util.Collection;

/**
 * Declares the same methods as java.util.Queue, but in this package.
 */
public interface Queue<E> extends Collection<E> {
	boolean add(E e);
	E element();
	boolean offer(E e);
	E peek();
	E poll();
	E remove();

}

/*
 * Base for an array-backed queue whose capacity is rounded up to a power of two, so any long index
 * maps to a slot by masking its low bits: capacity 10 becomes 16, mask 15, and index 37 lands in
 * slot 5. Slots are read with atomic gets and written with lazySet; iteration is unsupported.
 */
package queue;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import rx.internal.util.unsafe.Pow2;

abstract class AbstractSpscArrayQueue<E> extends AbstractQueue<E> {

	protected final int mask;
	protected final AtomicReferenceArray<E> buffer;

	public AbstractSpscArrayQueue(final int capacity) {
		int actualCapacity = Pow2.roundToPowerOfTwo(capacity);
		mask = actualCapacity - 1;
		buffer = new AtomicReferenceArray<E>(actualCapacity);
	}

	protected final int calcIndex(long index) {
		return (int) (index & mask);
	}

	protected final E elementAt(int index) {
		return readElement(buffer, index);
	}

	@Override
	public void clear() {
		while (poll() != null || !isEmpty()) {
			// loop
		}
	}

	protected final E readElement(AtomicReferenceArray<E> buffer, int index) {
		return buffer.get(index);
	}

	protected final void writeElement(AtomicReferenceArray<E> buffer, int index, E element) {
		buffer.lazySet(index, element);
	}

	@Override
	public Iterator<E> iterator() {
		throw new UnsupportedOperationException();
	}

	protected final int maskIndex(long index, int mask) {
		return (int) index & mask;
	}
}

/*
 * Unbounded queue of equal-length array chunks linked through each chunk's last slot. offer writes
 * into producerBuffer until no room is found ahead, then writes the element into a new chunk,
 * links it and leaves jumpSentinel at the old offset; poll and peek, on reading the sentinel,
 * follow the link and keep the same index and mask. Producer and consumer fields each have one
 * writer and no locks, so offers belong on one thread and polls and peeks on one. add, element,
 * remove, contains, iterator, toArray and the bulk methods throw UnsupportedOperationException.
 */
package queue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import rx.internal.util.unsafe.Pow2;

public final class SpscChunkedArrayQueue<T> implements Queue<T> {

	static final int maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);

	private static final Object jumpSentinel = new Object();

	int lookAheadStep;

	AtomicReferenceArray<Object> producerBuffer;
	int producerMask;

	/**
	 * Replaced by peek and poll when they meet the sentinel; consumerMask is never changed, as
	 * every chunk has the same length.
	 */
	AtomicReferenceArray<Object> consumerBuffer;
	int consumerMask;

	/**
	 * Below this index offer writes without reading the buffer; it starts at mask - 1, e.g. 14 for
	 * capacity 16.
	 */
	long producerBufferLimit;

	final AtomicLong producerIndex;
	final AtomicLong consumerIndex;

	public SpscChunkedArrayQueue(final int capacity) {
		final int actualCapacity = Pow2.roundToPowerOfTwo(capacity);
		final int mask = actualCapacity - 1;
		// Capacity 16 gives 17 slots: elements at offsets 0 to 15, the link to the next chunk at
		// 16.
		final AtomicReferenceArray<Object> buffer = new AtomicReferenceArray<Object>(actualCapacity + 1);
		producerBuffer = buffer;
		producerMask = mask;

		setLookAheadStep(actualCapacity);

		consumerBuffer = buffer;
		consumerMask = mask;
		producerBufferLimit = mask - 1;

		this.producerIndex = new AtomicLong();
		this.consumerIndex = new AtomicLong();
	}

	private void setLookAheadStep(int actualCapacity) {
		this.lookAheadStep = Math.min(actualCapacity / 4, maxLookAheadStep);
	}

	private static int calcElementIndex(long index, int mask) {
		return identityIndex((int) index & mask);
	}

	private long readConsumerIndex() {
		return consumerIndex.get();
	}

	private long readProducerIndex() {
		return producerIndex.get();
	}

	private long readConsumerIndexAgain() {
		return consumerIndex.get();
	}

	private static <E> Object lvElement(AtomicReferenceArray<Object> buffer, int offset) {
		return buffer.get(offset);
	}

	private AtomicReferenceArray<Object> nextArrayOf(AtomicReferenceArray<Object> curr) {
		return (AtomicReferenceArray<Object>) lvElement(curr,
				identityIndex(curr.length() - 1));
	}

	private long readProducerIndexAgain() {
		return producerIndex.get();
	}

	/**
	 * Switches the consumer to the new chunk even on a peek, then reads the same offset there.
	 */
	private T peekAfterResize(AtomicReferenceArray<Object> buffer, long cIndex, int mask) {
		consumerBuffer = buffer;
		return (T) lvElement(consumerBuffer, calcElementIndex(cIndex, mask));
	}

	private T pollAfterResize(AtomicReferenceArray<Object> buffer, long cIndex, int mask) {
		consumerBuffer = buffer;
		final int elementOffset = calcElementIndex(cIndex, mask);
		final Object e = lvElement(consumerBuffer, elementOffset);
		if (e == null) {
			return null;
		}
		soElement(buffer, elementOffset, null);
		setConsumerIndex(cIndex + 1L);
		return (T) e;
	}

	/**
	 * The new chunk has the old length, so chunks never grow. Element and link are stored before
	 * the sentinel and the index advances last, so a consumer that sees the sentinel finds both.
	 * offer passes the mask as lookAheadStep: mask 15 at index 40 gives a limit of 40 + 15 - 1 =
	 * 54.
	 */
	private void resize(AtomicReferenceArray<Object> oldBuffer, long pRequiredIndex, int offset, T e, long lookAheadStep) {
		final int newBufferLength = oldBuffer.length();
		final AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<Object>(newBufferLength);
		producerBuffer = newBuffer;
		producerBufferLimit = pRequiredIndex + lookAheadStep - 1;

		soElement(newBuffer, offset, e);

		linkNextArray(oldBuffer, newBuffer);
		soElement(oldBuffer, offset, jumpSentinel);

		setProducerIndex(pRequiredIndex + 1L);
	}

	private void setConsumerIndex(long index) {
		consumerIndex.lazySet(index);
	}

	private static void soElement(AtomicReferenceArray<Object> buffer, int offset, Object e) {
		buffer.lazySet(offset, e);
	}

	private void linkNextArray(AtomicReferenceArray<Object> curr, AtomicReferenceArray<Object> next) {
		soElement(curr, identityIndex(curr.length() - 1), next);
	}

	private void setProducerIndex(long index) {
		producerIndex.lazySet(index);
	}

	private boolean offerNormal(AtomicReferenceArray<Object> buffer, T e, long index, int offset) {
		soElement(buffer, offset, e);
		setProducerIndex(index + 1L);
		return true;
	}

	@Override
	public boolean add(T e) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		// Keeps polling while an element comes back or the two indices still differ.
		while (poll() != null || !isEmpty()) {
			// loop
		}
	}

	@Override
	public boolean contains(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public T element() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEmpty() {
		return readProducerIndexAgain() == readConsumerIndexAgain();
	}

	@Override
	public Iterator<T> iterator() {
		throw new UnsupportedOperationException();
	}

	// Offers two elements at once; moves to a linked new buffer when the pair does not fit.
	public boolean offer(T first, T second) {
		final AtomicReferenceArray<Object> buffer = producerBuffer;
		final long producerIndex = readProducerIndexAgain();
		final int mask = producerMask;
		// Only the slot two ahead is checked. second is stored before first, so a consumer reading
		// first finds second behind it; e.g. index 6 with mask 15 checks slot 8, puts second at 7
		// and first at 6, then moves the index to 8.
		final long nextIndex = 2L + producerIndex;
		if (lvElement(buffer, calcElementIndex(nextIndex, mask)) == null) {
			final int offset = calcElementIndex(producerIndex, mask);
			soElement(buffer, offset + 1, second);
			soElement(buffer, offset, first);
			setProducerIndex(nextIndex);
		} else {
			final int newBufferLength = buffer.length();
			final AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<Object>(newBufferLength);
			producerBuffer = newBuffer;
			final int offset = calcElementIndex(producerIndex, mask);
			soElement(newBuffer, offset + 1, second);
			soElement(newBuffer, offset, first);
			linkNextArray(buffer, newBuffer);
			soElement(buffer, offset, jumpSentinel);
			setProducerIndex(nextIndex);
		}
		return true;
	}

	@Override
	public boolean offer(final T e) {
		final AtomicReferenceArray<Object> buffer = producerBuffer;
		final long producerIndex = readProducerIndex();
		final int mask = producerMask;
		final int producerElementIndex = calcElementIndex(producerIndex, mask);

		if (producerIndex < producerBufferLimit) {
			return offerNormal(buffer, e, producerIndex, producerElementIndex);
		}

		final long lookAheadElementIndex = producerIndex + lookAheadStep;

		// With step 4 at index 14 and mask 15, slot 18 & 15 = 2 is checked and, if free, the limit
		// becomes 17.
		if (lvElement(buffer, calcElementIndex(lookAheadElementIndex, mask)) == null) { // buffer is not full
			producerBufferLimit = lookAheadElementIndex - 1;
			return offerNormal(buffer, e, producerIndex, producerElementIndex);
		} else {
			// If the next slot is free, writing here still leaves one free; otherwise the producer
			// moves to a new chunk and marks this slot with the sentinel.
			if (lvElement(buffer, calcElementIndex(producerIndex + 1, mask)) == null) {
				return offerNormal(buffer, e, producerIndex, producerElementIndex);
			}
			resize(buffer, producerIndex, producerElementIndex, e, mask);
			return true;
		}
	}

	@Override
	public T peek() {
		final AtomicReferenceArray<Object> buffer = consumerBuffer;
		final long index = readConsumerIndex();
		final int mask = consumerMask;
		final int offset = calcElementIndex(index, mask);
		final Object e = lvElement(buffer, offset);
		if (e == jumpSentinel) {
			final AtomicReferenceArray<Object> nextBuffer = nextArrayOf(buffer);
			return peekAfterResize(nextBuffer, index, mask);
		}
		return (T) e;
	}

	@Override
	public T poll() {
		final AtomicReferenceArray<Object> buffer = consumerBuffer;
		final long index = readConsumerIndex();
		final int mask = consumerMask;
		final int offset = calcElementIndex(index, mask);

		final Object e = lvElement(buffer, offset);
		// Null means empty; the sentinel means this index's element sits at the same offset in the
		// next chunk.
		boolean isNextBuffer = e == jumpSentinel;
		if (e != null && !isNextBuffer) {
			soElement(buffer, offset, null);
			setConsumerIndex(index + 1L);
			return (T) e;
		} else if (isNextBuffer) {
			final AtomicReferenceArray<Object> nextBuffer = nextArrayOf(buffer);
			return pollAfterResize(nextBuffer, index, mask);
		}
		return null;
	}

	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		// Retries until both consumer reads match, so the difference pairs a producer read with an
		// unchanged consumer index.
		long after = readConsumerIndexAgain();
		while (true) {
			final long before = after;
			final long currentProducerIndex = readProducerIndexAgain();
			after = readConsumerIndexAgain();
			if (before == after) {
				return (int) (currentProducerIndex - after);
			}
		}
	}

	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException();
	}

	@Override
	public T remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public <E> E[] toArray(E[] a) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Maps an element index to its array offset (identity mapping).
	 *
	 * @param index desirable element index
	 *
	 * @return the array offset for the given index
	 */
	private static int identityIndex(int index) {
		return index;
	}
}

/*
 * Bounded queue in which a free slot holds null: offer fills the slot at the producer index and
 * then advances it, poll clears the slot at the consumer index and then advances it. Each index
 * has a single writer and producerLimit is a plain field, so offer must stay on one thread and
 * poll on one thread.
 */
package queue;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SpscArrayQueue<E> extends AbstractSpscArrayQueue<E> {

	final AtomicLong producerIndex;
	long producerLimit;

	final AtomicLong consumerIndex;
	private final static Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);

	final int lookAheadStep;

	public SpscArrayQueue(final int capacity) {
		super(capacity);

		producerIndex = new AtomicLong();
		consumerIndex = new AtomicLong();
		// Uses the requested, not the rounded, capacity: 16 gives a step of 4, and below 4 the
		// step is 0, so every offer checks its own slot.
		lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
	}

	private long getConsumerIndex() {
		return consumerIndex.get();
	}

	private long getProducerIndex() {
		return producerIndex.get();
	}

	private void setConsumerIndex(long index) {
		consumerIndex.lazySet(index);
	}

	private void setProducerIndex(long index) {
		producerIndex.lazySet(index);
	}

	@Override
	public boolean isEmpty() {
		return getProducerIndex() == getConsumerIndex();
	}

	@Override
	public boolean offer(final E e) {
		Objects.requireNonNull(e, "Null is not a valid element");

		final AtomicReferenceArray<E> buffer = this.buffer;
		final int mask = this.mask;
		long producerIndex = this.producerIndex.get();

		int offset = maskIndex(producerIndex, mask);

		// With step 4 and limit 0, an offer at index 0 finds slot 4 free and raises the limit to
		// 4, so offers at 1 to 3 write without reading the buffer.
		if (producerIndex >= producerLimit) {
			final long lookAheadElementOffset = producerIndex + lookAheadStep;
			if (readElement(buffer, maskIndex(lookAheadElementOffset, mask)) == null) { // buffer is not full
				producerLimit = lookAheadElementOffset;
			} else {
				if (readElement(buffer, offset) != null) { // buffer is full
					return false;
				}
			}
		}

		writeElement(buffer, offset, e);
		setProducerIndex(producerIndex + 1L);
		return true;
	}

	@Override
	public E peek() {
		return elementAt(calcIndex(consumerIndex.get()));
	}

	@Override
	public E poll() {
		final long consumerIndex = this.consumerIndex.get();
		final int offset = calcIndex(consumerIndex);
		final AtomicReferenceArray<E> buffer = this.buffer;
		final E e = readElement(buffer, offset);
		if (e == null) {
			return null;
		}
		writeElement(buffer, offset, null);
		setConsumerIndex(consumerIndex + 1L);
		return e;
	}

	@Override
	public int size() {
		long after = getConsumerIndex();
		while (true) {
			final long before = after;
			final long pIndex = getProducerIndex();
			after = getConsumerIndex();
			if (before == after) {
				return (int) (pIndex - after);
			}
		}
	}
}

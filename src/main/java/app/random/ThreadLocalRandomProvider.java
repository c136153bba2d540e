/*
 * Supplies a Random for the calling thread by returning ThreadLocalRandom.current(), checked
 * non-null first.
 */
package app.random;

import checks.NullCheck;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import util.random.AbstractRandom;

public final class ThreadLocalRandomProvider extends AbstractRandom {

	@Override
	public Random createRandom() {
		ThreadLocalRandom current = ThreadLocalRandom.current();
		NullCheck.checkNotNull(current, "ThreadLocalRandom.current()");
		return current;
	}
}

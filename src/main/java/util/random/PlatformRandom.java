/*
 * current() casts whatever its StorageHolder returns to Random, so a non-Random value fails with
 * ClassCastException.
 */
package util.random;

import java.util.Random;

public final class PlatformRandom extends AbstractRandom {
    private final StorageHolder storage = new StorageHolder();

    @Override // util.random.AbstractRandom
    public Random current() {
        Object obj = this.storage.get();
        return (Random) obj;
    }
}

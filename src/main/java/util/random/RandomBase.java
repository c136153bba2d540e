/*
 * Defines an int source whose shared Default instance hands each nextInt call to the RandomBase
 * that Platform.instance supplied once at class initialization.
 */
package util.random;

import java.io.Serializable;

import g4.b_2;
import platform.Platform;

public abstract class RandomBase {
    public static final Default Default = new Default(null);
    private static final RandomBase platformSource = Platform.instance.getRandomBase();

    public static final class Default extends RandomBase implements Serializable {
        private Default() {
        }

        /**
         * Ignores its argument and runs the private constructor.
         */
        public Default(b_2 defaultConstructorMarker) {
            this();
        }

        @Override
        public int nextInt() {
            return getDefault().nextInt();
        }
    }

    public static final RandomBase getDefault() {
        return platformSource;
    }

    public abstract int nextInt();
}

// Stand-in for Minecraft's RegistryEntry (class_6880) and its Reference (class_6883): a registered value with its key.
package net.minecraft;

public interface class_6880<T> {
    class_5321<T> key();

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public class_5321<T> key() {
            return key;
        }
    }
}

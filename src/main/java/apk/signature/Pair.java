/*
 * An immutable holder for two references, reachable through the public final fields or the
 * getters; of builds one and infers the type arguments.
 */
package apk.signature;

/**
 * Two values held together, such as a section of the APK and its file offset.
 */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}

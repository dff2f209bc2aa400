// Stand-in for DataFixerUpper's DataResult: a value, or a message saying why there is none.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    Optional<R> result();

    Optional<Error<R>> error();

    <U> DataResult<U> map(Function<? super R, ? extends U> function);

    <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<? extends U>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    /** The value; an error throws IllegalStateException with its message. */
    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return ((Success<R>) this).value();
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }

        @Override public Optional<Error<R>> error() { return Optional.empty(); }

        @Override public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
            return new Success<>(function.apply(value));
        }

        @SuppressWarnings("unchecked")
        @Override public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<? extends U>> function) {
            return (DataResult<U>) function.apply(value);
        }

        @Override public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
    }

    /**
     * Errors here keep only a message, with no partial value or lifecycle, unlike DataFixerUpper,
     * whose Error also carries an optional partial result that map and mapError pass along.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }

        @Override public Optional<R> result() { return Optional.empty(); }

        @Override public Optional<Error<R>> error() { return Optional.of(this); }

        @Override public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
            return new Error<>(messageSupplier);
        }

        @Override public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<? extends U>> function) {
            return new Error<>(messageSupplier);
        }

        @Override public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()));
        }

        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}

// Working replacement of Mojang's DataFixerUpper: encodes A into any DynamicOps form and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> {
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Integer> INT = primitive(DynamicOps::createInt, (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = primitive(DynamicOps::createLong, (ops, t) -> ops.getNumberValue(t).map(Number::longValue));

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                return each(input.stream(), a -> self.encodeStart(ops, a)).map(list -> ops.createList(list.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> each(s, t -> self.parse(ops, t))).map(List::copyOf);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                return each(input.entrySet().stream(), e -> keyCodec.encodeStart(ops, e.getKey())
                        .flatMap(k -> valueCodec.encodeStart(ops, e.getValue()).map(v -> Pair.of(k, v))))
                    .map(pairs -> ops.createMap(pairs.stream()));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> each(s, p -> keyCodec.parse(ops, p.getFirst())
                        .flatMap(k -> valueCodec.parse(ops, p.getSecond()).map(v -> Pair.of(k, v)))))
                    .map(pairs -> Collections.unmodifiableMap(MapCodec.toMap(pairs.stream())));
            }
        };
    }

    /** A required entry: decoding fails when it is absent. */
    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name).flatXmap(
            value -> value.<DataResult<A>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No key " + name + " in map")),
            value -> DataResult.success(Optional.of(value)));
    }

    /** Absent decodes to the default; the value is always encoded. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // A value equal to the default is still written here; DataFixerUpper's optionalFieldOf
        // with a default leaves such a value out when encoding.
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), Optional::of);
    }

    /** Absent decodes to empty; empty is not encoded. A present but malformed entry is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                return value == null ? DataResult.success(Optional.empty())
                    : self.parse(ops, value).map(Optional::of);
            }

            public <T> DataResult<Map<T, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<T, T> out) {
                return input.isEmpty() ? DataResult.success(out) : self.encodeStart(ops, input.get()).map(t -> {
                    out.put(ops.createString(name), t);
                    return out;
                });
            }
        };
    }

    /**
     * Stops at the first failing element and drops the results so far; DataFixerUpper's list and
     * map codecs go on, join every failure's message and keep the good elements as a partial
     * result.
     */
    private static <E, R> DataResult<List<R>> each(Stream<E> input, Function<E, DataResult<R>> function) {
        List<R> out = new ArrayList<>();
        for (Iterator<E> it = input.iterator(); it.hasNext(); ) {
            DataResult<R> result = function.apply(it.next());
            if (result instanceof DataResult.Error<R> error) {
                return DataResult.error(error.messageSupplier());
            }
            out.add(result.getOrThrow());
        }
        return DataResult.success(out);
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, A, Object> encoder,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success((T) encoder.apply((DynamicOps<Object>) ops, input));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.apply((DynamicOps<Object>) ops, input);
            }
        };
    }
}

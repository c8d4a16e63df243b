// Working replacement of Mojang's DataFixerUpper: a codec for some entries of a map (record fields).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input);

    /** Adds this codec's entries to {@code out} and returns it. */
    public abstract <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<T, T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }

            public <T> DataResult<Map<T, T>> encode(S input, DynamicOps<T> ops, Map<T, T> out) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, out));
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                // Always writes a plain map, unlike DataFixerUpper's codec(), which writes a list
                // instead when the ops compress maps; parse below likewise reads only the map
                // form.
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> self.decode(ops, toMap(entries)));
            }
        };
    }

    static <K, V> Map<K, V> toMap(Stream<Pair<K, V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        pairs.forEach(p -> map.put(p.getFirst(), p.getSecond()));
        return map;
    }
}

/*
 * Stand-in for io.realm.RealmQuery: equality filters and an optional sort over a source of
 * objects (a store table, a RealmResults or a RealmList), run again each time it is read.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Supplier<List<E>> source;
    private final List<Predicate<E>> filters = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        filters.add(o -> {
            Object v = value(o, field);
            return casing == Case.INSENSITIVE && v != null && value != null
                    ? ((String) v).equalsIgnoreCase(value) : Objects.equals(v, value);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        filters.add(o -> Objects.equals(value(o, field), value));
        return this;
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        filters.add(o -> Objects.equals(value(o, field), value));
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> c = Comparator.comparing(o -> (Comparable) value(o, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this::run);
    }

    public RealmResults<E> findAllSorted(String field) {
        return sort(field).findAll();
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return sort(field, sort).findAll();
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        Realm.LOCK.lock();
        try {
            for (E o : source.get()) {
                boolean match = true;
                for (Predicate<E> filter : filters) {
                    match &= filter.test(o);
                }
                if (match) {
                    found.add(o);
                }
            }
        } finally {
            Realm.LOCK.unlock();
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /**
     * Only public fields are found by getField, so a private field name ends in
     * IllegalArgumentException, while Realm queries a model's fields whatever their visibility.
     */
    static Object value(Object o, String field) {
        try {
            return o.getClass().getField(field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

/*
 * Stand-in for io.realm.RealmResults: a live, read-only list; size() and get() run its query again
 * on each call, an iterator walks a snapshot taken when it is made.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private final Supplier<List<E>> query;

    RealmResults(Supplier<List<E>> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.get().get(index);
    }

    @Override
    public int size() {
        return query.get().size();
    }

    @Override
    public Iterator<E> iterator() {
        return query.get().iterator();
    }

    public E first() {
        return get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query);
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field).findAll();
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return where().sort(field, sort).findAll();
    }
}

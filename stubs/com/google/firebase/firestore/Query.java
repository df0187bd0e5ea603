// Stand-in for Firebase Firestore's Query: documents of one collection picked by the stand-in
// server (a field equal to a value, ordered by a field, at most a number of them). Reads go to the
// server and fail while it can't be reached.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Values;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class Query {

    public enum Direction {ASCENDING, DESCENDING}

    final String collection;
    String whereField;
    Object whereValue;
    String orderField;
    boolean descending;
    Long limit;

    Query(String collection) {
        this.collection = collection;
    }

    Query copy() {
        Query q = new Query(collection);
        q.whereField = whereField;
        q.whereValue = whereValue;
        q.orderField = orderField;
        q.descending = descending;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.whereField = field;
        q.whereValue = Values.toData(value);
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderField = field;
        q.descending = direction == Direction.DESCENDING;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get(Source source) {
        return Backend.run(new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() throws Exception {
                ArrayList<Object[]> found = (ArrayList<Object[]>) Backend.call("query", collection, whereField, whereValue, orderField, descending, limit);
                ArrayList<DocumentSnapshot> documents = new ArrayList<>();
                for (Object[] d : found) documents.add(new DocumentSnapshot((String) d[0], (Map<String, Object>) d[1], 0));
                return new QuerySnapshot(documents);
            }
        });
    }
}

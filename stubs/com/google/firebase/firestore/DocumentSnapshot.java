// Stand-in for Firebase Firestore's DocumentSnapshot: a document as read from the stand-in server
// (whole numbers as Long, decimals as Double, lists as ArrayList), turned into the app's classes by
// their public fields and declared field types.
package com.google.firebase.firestore;

import com.google.firebase.standin.Values;

import java.util.Map;

public class DocumentSnapshot {

    final String id;
    final Map<String, Object> fields;
    /** The document's version when read, which a transaction checks before it writes. */
    final long version;

    DocumentSnapshot(String id, Map<String, Object> fields, long version) {
        this.id = id;
        this.fields = fields;
        this.version = version;
    }

    public boolean exists() {
        return fields != null;
    }

    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : (T) Values.toType(fields, valueType);
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }
}

// Stand-in for Firebase Firestore's CollectionReference: a collection on the stand-in server, its
// documents by id, and (as a Query) all of its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String collection) {
        super(collection);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection + "/" + documentPath);
    }
}

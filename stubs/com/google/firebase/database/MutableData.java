// Stand-in for Firebase Realtime Database's MutableData: the node a transaction is changing (a
// private copy of the server's), or a child of it.
package com.google.firebase.database;

import com.google.firebase.standin.Tree;
import com.google.firebase.standin.Values;

public class MutableData {

    /** root[0] is the whole node of the transaction; path leads from it to this one. */
    final Object[] root;
    final String path;

    MutableData(Object[] root, String path) {
        this.root = root;
        this.path = path;
    }

    public MutableData child(String name) {
        return new MutableData(root, path + "/" + name);
    }

    public void setValue(Object value) {
        root[0] = Tree.set(root[0], path, Tree.toTree(Values.toData(value)));
    }
}

// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the stand-in
// server's tree. getValue() gives whole numbers as Long, decimals as Double, lists as ArrayList and
// maps as HashMap; getValue(Class) fills the class's public fields.
package com.google.firebase.database;

import com.google.firebase.standin.Tree;
import com.google.firebase.standin.Values;

import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot {

    final String key;
    final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Tree.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) Values.toType(Tree.toPlain(node), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), Tree.get(node, path));
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}

// Stand-in helper for the Realtime Database (used by the stand-in server and the app side alike,
// plain Java only): the data tree as nested maps with Firebase's key order, its paths, the way
// Firebase hands values back (lists as ArrayList, maps as HashMap) and push() keys.
package com.google.firebase.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Tree {

    // Firebase orders children by key: whole-number keys first, by value, then the others as text.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = number(a), y = number(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    static Long number(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
    }

    static String[] parts(String path) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) list.add(p);
        }
        return list.toArray(new String[0]);
    }

    // The node below root at path, or null.
    public static Object get(Object root, String path) {
        Object node = root;
        for (String p : parts(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(p);
        }
        return node;
    }

    // Puts value (a tree, or null to delete) at path and gives back the new root.
    public static Object set(Object root, String path, Object value) {
        String[] keys = parts(path);
        if (keys.length == 0) return value;
        if (!(root instanceof Map)) root = new TreeMap<String, Object>(KEY_ORDER);
        Map<String, Object> node = (Map<String, Object>) root;
        ArrayList<Map<String, Object>> line = new ArrayList<>();
        for (int i = 0; i < keys.length - 1; i++) {
            line.add(node);
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return ((Map) root).isEmpty() ? null : root;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
        // A node left without children no longer exists.
        for (int i = line.size() - 1; i >= 0 && node.isEmpty(); i--) {
            line.get(i).remove(keys[i]);
            node = line.get(i);
        }
        return ((Map) root).isEmpty() ? null : root;
    }

    // Plain data (maps, lists, Long, Double, String, Boolean) as a tree: lists become maps keyed
    // "0", "1", ..., empty maps and nulls disappear.
    public static Object toTree(Object value) {
        if (value instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            for (Map.Entry e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) tree.put(String.valueOf(e.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        return value;
    }

    // A copy of a tree to send or keep: maps become LinkedHashMaps in key order.
    public static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    // What Firebase's getValue() gives: a map whose keys are mostly the indexes 0..n is a list.
    public static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean list = true;
        for (String key : map.keySet()) {
            Long n = number(key);
            if (n == null || n < 0) {
                list = false;
                break;
            }
            max = Math.max(max, n.intValue());
        }
        if (list && max < 2 * map.size()) {
            ArrayList<Object> result = new ArrayList<>();
            for (int i = 0; i <= max; i++) result.add(toPlain(map.get(String.valueOf(i))));
            return result;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) result.put(e.getKey(), toPlain(e.getValue()));
        return result;
    }

    static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Random random = new Random();
    static long lastPushTime;
    static final int[] lastRandom = new int[12];

    // A new key that sorts after every key made before it: 8 characters of time, 12 random ones
    // (counted up instead when two keys come in the same millisecond).
    public static synchronized String pushId() {
        long now = System.currentTimeMillis();
        char[] id = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        lastPushTime = now;
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}

// Stand-in for Firebase's com.google.firebase.database, which is not served: its references point
// into the same in-memory tree as the com.firebase.client stand-in.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}

// Stand-in for Firebase's FirebaseError of com.firebase.client (see Firebase.java); the in-memory
// tree raises none.
package com.firebase.client;

public class FirebaseError {
}

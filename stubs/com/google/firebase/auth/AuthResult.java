// Stand-in for Firebase Auth's AuthResult: what a finished sign-in task holds (the app reads
// nothing from it).
package com.google.firebase.auth;

public interface AuthResult {
}

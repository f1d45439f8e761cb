// Stand-in for the host editor's API: a plain marker annotation; no compose compiler runs here.
package androidx.compose.runtime

annotation class Composable

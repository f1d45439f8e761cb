// Stand-in for the host editor's API: the frontend's durable storage.
package fleet.frontend.core

const val frontendDbStorageKey = "frontend"

/*
 * Declares a package-private class with no fields or methods.
 */
package org.alrerio.renotify.preference;

class EmptyPreference {
}

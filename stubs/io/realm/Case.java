/* Stand-in for io.realm.Case: string matching with or without case. */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}

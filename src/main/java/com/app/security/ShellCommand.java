/*
 * Holds a command name and its argument array, stored as given.
 */
package com.app.security;

 final class ShellCommand {
    final String name;
    final String[] args;

    public ShellCommand(String name, String... args) {
        this.name = name;
        this.args = args;
    }
}

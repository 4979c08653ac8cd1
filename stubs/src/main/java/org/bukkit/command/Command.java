// Stand-in for the Paper API: only the members that are called.
package org.bukkit.command;

public abstract class Command {
}
